// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a pie chart; keeps its data and settings and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Only stores its settings: unlike MPAndroidChart's PieChart, it draws no slices, hole, center
 * text or entry labels, and usePercentValues turns no value into a percentage.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean rotationEnabled = true;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }
}
