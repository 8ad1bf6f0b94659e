// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the bar data sets of a BarChart.
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {
    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }
}
