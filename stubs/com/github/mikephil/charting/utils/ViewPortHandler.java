// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the chart's content area in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF content = new RectF();

    /** Sets the content area: the view's size less the offsets on each side. */
    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public float contentLeft() { return content.left; }

    public float contentRight() { return content.right; }

    public float contentTop() { return content.top; }

    public float contentBottom() { return content.bottom; }

    public boolean isInBoundsX(float x) {
        return x >= content.left && x <= content.right;
    }
}
