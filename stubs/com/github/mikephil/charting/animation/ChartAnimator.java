// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the animation phases; charts are shown at once, so both phases stay 1.
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() { return 1f; }

    public float getPhaseY() { return 1f; }
}
