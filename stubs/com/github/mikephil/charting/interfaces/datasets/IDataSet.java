// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): what a chart reads from any data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Declares only some members of MPAndroidChart's IDataSet; the library's interface also has
 * getLabel and isVisible, among others.
 */
public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    boolean addEntry(T e);

    boolean contains(T e);

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    int getColor(int index);

    void setValueFormatter(ValueFormatter formatter);

    void setValueTextSize(float size);

    void setValueTextColor(int color);

    void setDrawValues(boolean enabled);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();
}
