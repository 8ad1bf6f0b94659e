// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a labelled list of entries with its colours and value style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;
    private int highLightColor = Color.rgb(255, 187, 115);

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : new ArrayList<>(entries);
        this.label = label;
    }

    public String getLabel() { return label; }

    public List<T> getValues() { return entries; }

    @Override
    public int getEntryCount() { return entries.size(); }

    @Override
    public T getEntryForIndex(int index) { return entries.get(index); }

    @Override
    public boolean addEntry(T e) { return entries.add(e); }

    public void clear() { entries.clear(); }

    @Override
    public boolean contains(T e) { return entries.contains(e); }

    @Override
    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency dependency) { this.axisDependency = dependency; }

    @Override
    public int getColor() { return colors.get(0); }

    /** Colours repeat when there are fewer colours than indices. */
    @Override
    public int getColor(int index) { return colors.get(Math.abs(index) % colors.size()); }

    public List<Integer> getColors() { return colors; }

    public void setColor(int color) { colors = new ArrayList<>(Collections.singletonList(color)); }

    public void setColors(List<Integer> colors) { this.colors = new ArrayList<>(colors); }

    public void setColors(int... colors) {
        List<Integer> list = new ArrayList<>();
        for (int c : colors) list.add(c);
        this.colors = list;
    }

    /**
     * Null when none is set; the library returns a default formatter then.
     */
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    @Override
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }

    public float getValueTextSize() { return valueTextSize; }

    /**
     * Stored as given; the library converts the size from dp to pixels.
     */
    @Override
    public void setValueTextSize(float size) { this.valueTextSize = size; }

    public int getValueTextColor() { return valueTextColor; }

    @Override
    public void setValueTextColor(int color) { this.valueTextColor = color; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    @Override
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }

    public int getHighLightColor() { return highLightColor; }

    public void setHighLightColor(int color) { this.highLightColor = color; }

    @Override
    public float getXMin() { float m = Float.MAX_VALUE; for (T e : entries) m = Math.min(m, e.getX()); return m; }

    @Override
    public float getXMax() { float m = -Float.MAX_VALUE; for (T e : entries) m = Math.max(m, e.getX()); return m; }

    @Override
    public float getYMin() { float m = Float.MAX_VALUE; for (T e : entries) m = Math.min(m, e.getY()); return m; }

    @Override
    public float getYMax() { float m = -Float.MAX_VALUE; for (T e : entries) m = Math.max(m, e.getY()); return m; }
}
