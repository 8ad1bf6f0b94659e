// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): an axis's range, labels, lines and limit lines.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private final List<LimitLine> limitLines = new ArrayList<>();
    private boolean drawLimitLinesBehindData;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private boolean forceLabels;
    private float spaceMin;
    private float spaceMax;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinimum;
    private float axisMaximum;

    /**
     * No formatter set gives null here; the library falls back to a default axis formatter
     * instead.
     */
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter f) { this.valueFormatter = f; }

    public List<LimitLine> getLimitLines() { return limitLines; }

    public void addLimitLine(LimitLine l) { limitLines.add(l); }

    public void removeAllLimitLines() { limitLines.clear(); }

    public boolean isDrawLimitLinesBehindDataEnabled() { return drawLimitLinesBehindData; }

    public void setDrawLimitLinesBehindData(boolean enabled) { this.drawLimitLinesBehindData = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawAxisLine(boolean enabled) { this.drawAxisLine = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void setDrawLabels(boolean enabled) { this.drawLabels = enabled; }

    public int getGridColor() { return gridColor; }

    public void setGridColor(int color) { this.gridColor = color; }

    public float getGridLineWidth() { return gridLineWidth; }

    /**
     * Stored as given; the library converts the width from dp to pixels.
     */
    public void setGridLineWidth(float width) { this.gridLineWidth = width; }

    public int getAxisLineColor() { return axisLineColor; }

    public void setAxisLineColor(int color) { this.axisLineColor = color; }

    public float getAxisLineWidth() { return axisLineWidth; }

    public void setAxisLineWidth(float width) { this.axisLineWidth = width; }

    public float getGranularity() { return granularity; }

    /** Setting a granularity turns it on. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        this.granularityEnabled = true;
    }

    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setGranularityEnabled(boolean enabled) { this.granularityEnabled = enabled; }

    public int getLabelCount() { return labelCount; }

    public void setLabelCount(int count) { setLabelCount(count, false); }

    /**
     * Count is kept as given; the library clamps it to 2..25.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public boolean isForceLabelsEnabled() { return forceLabels; }

    public float getSpaceMin() { return spaceMin; }

    public void setSpaceMin(float space) { this.spaceMin = space; }

    public float getSpaceMax() { return spaceMax; }

    public void setSpaceMax(float space) { this.spaceMax = space; }

    public boolean isAxisMinCustom() { return customAxisMin; }

    public boolean isAxisMaxCustom() { return customAxisMax; }

    public float getAxisMinimum() { return axisMinimum; }

    public void setAxisMinimum(float min) {
        customAxisMin = true;
        axisMinimum = min;
    }

    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) {
        customAxisMax = true;
        axisMaximum = max;
    }

    /** Sets the range from the data, keeping the ends set by setAxisMinimum / setAxisMaximum. */
    public void calculate(float dataMin, float dataMax) {
        // Equal ends stay equal here (dataMin = dataMax = 5 with no space gives 5..5), unlike the
        // library, which widens them to 4..6.
        if (!customAxisMin) axisMinimum = dataMin - spaceMin;
        if (!customAxisMax) axisMaximum = dataMax + spaceMax;
    }
}
