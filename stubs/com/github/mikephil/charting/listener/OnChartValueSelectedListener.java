// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a tapped value, or a tap on nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
