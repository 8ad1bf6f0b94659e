/*
 * A ScrollView whose height is capped. onMeasure replaces the parent's height spec with AT_MOST
 * maxHeight, so the view can be shorter than the cap but never taller. The cap comes from the
 * maxHeight XML attribute in pixels, and the setters can change it in pixels or dp.
 */
package com.garbenor.migraineapp.util.maxheightscrollview.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.resources.R;
import app.ui.DensityUtils;

public class MaxHeightScrollView extends ScrollView {
    /**
     * Passed as the fallback to getDimensionPixelSize, so the default cap is 200 pixels, not 200
     * dp.
     */
    private final int defaultMaxHeight = 200;
    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // With no attribute set, maxHeight keeps its field value 0 until a setter is called.
        if (attrs == null) return;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        try {
            this.setMaxHeight(
                    array.getDimensionPixelSize(
                            R.styleable.MaxHeightScrollView_maxHeight, this.defaultMaxHeight));
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            array.recycle();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxHeightDp() {
        return DensityUtils.pixelsToDp(getContext(), maxHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's heightMeasureSpec is dropped entirely, so the cap applies even under an
        // EXACTLY or UNSPECIFIED parent spec.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Converts dp to pixels through DensityUtils once, so maxHeight always holds pixels.
     */
    public void setMaxHeightDp(int maxHeightDpValue) {
        this.maxHeight = DensityUtils.dpToPixels(getContext(), maxHeightDpValue);
    }
}
