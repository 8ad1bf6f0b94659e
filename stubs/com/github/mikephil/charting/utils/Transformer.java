// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): maps chart values to pixels inside the content area.
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that span the content area. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    /** Turns pairs of (x, y) values into pixels in place; y grows upwards. */
    public void pointValuesToPixel(float[] pts) {
        float left = viewPortHandler.contentLeft();
        float width = viewPortHandler.contentRight() - left;
        float bottom = viewPortHandler.contentBottom();
        float height = bottom - viewPortHandler.contentTop();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = left + (pts[i] - xMin) / xRange * width;
            pts[i + 1] = bottom - (pts[i + 1] - yMin) / yRange * height;
        }
    }
}
