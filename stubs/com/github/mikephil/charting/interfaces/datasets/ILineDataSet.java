// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): what a line renderer reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
    int getFillColor();

    float getLineWidth();
}
