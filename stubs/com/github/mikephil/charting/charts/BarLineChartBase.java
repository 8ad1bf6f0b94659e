// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): a chart with x and y axes; fits the whole data range in the view and lets its renderers draw (zoom and scroll calls are kept, not applied).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    /**
     * A fixed 15 px margin on each side takes the place of the library's offsets, which are
     * computed from the axis labels and the legend.
     */
    private static final float OFFSET = 15f;

    protected YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    protected Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    protected XAxisRenderer mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    protected YAxisRenderer mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
    protected YAxisRenderer mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
    private boolean drawGridBackground;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private float visibleXRangeMinimum;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float visibleYRangeMinimum;
    private float viewX;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) { mXAxisRenderer = renderer; }

    public void setRendererLeftYAxis(YAxisRenderer renderer) { mAxisRendererLeft = renderer; }

    public void setRendererRightYAxis(YAxisRenderer renderer) { mAxisRendererRight = renderer; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public boolean isDragEnabled() { return dragEnabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public boolean isScaleXEnabled() { return scaleXEnabled; }

    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }

    public boolean isScaleYEnabled() { return scaleYEnabled; }

    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setVisibleXRangeMinimum(float minXRange) { visibleXRangeMinimum = minXRange; }

    public void setVisibleXRangeMaximum(float maxXRange) { visibleXRangeMaximum = maxXRange; }

    public void setVisibleYRangeMinimum(float minYRange, YAxis.AxisDependency axis) { visibleYRangeMinimum = minYRange; }

    public void moveViewToX(float xValue) {
        viewX = xValue;
        invalidate();
    }

    public void centerViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        viewX = xValue;
        invalidate();
    }

    public void zoomToCenter(float scaleX, float scaleY) {
        invalidate();
    }

    public void fitScreen() {
        invalidate();
    }

    /** Sets the axis ranges from the data, keeping the ends the caller set. */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    private void prepare() {
        mViewPortHandler.setContent(getExtraLeftOffset() + OFFSET, getExtraTopOffset() + OFFSET,
                getWidth() - getExtraRightOffset() - OFFSET, getHeight() - getExtraBottomOffset() - OFFSET);
        float xMin = mXAxis.getAxisMinimum();
        float xRange = mXAxis.getAxisMaximum() - xMin;
        mLeftAxisTransformer.prepareMatrixValuePx(xMin, xRange,
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareMatrixValuePx(xMin, xRange,
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum(), mAxisRight.getAxisMinimum());
        if (mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                float[] pts = {h.getX(), h.getY()};
                getTransformer(mData.getDataSetByIndex(h.getDataSetIndex()).getAxisDependency()).pointValuesToPixel(pts);
                h.setDraw(pts[0], pts[1]);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) return;
        // Axis ranges are recomputed from the data on every draw, so data changed in place shows
        // even without a call to notifyDataSetChanged, which the library needs.
        notifyDataSetChanged();
        prepare();
        // Only limit lines and the data renderer's output are drawn; the axis renderers never draw
        // grid lines, axis lines or labels here, as they do in the library.
        boolean limitLinesBehind = mXAxis.isDrawLimitLinesBehindDataEnabled();
        if (mXAxisRenderer != null && limitLinesBehind) mXAxisRenderer.renderLimitLines(canvas);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
            mRenderer.drawExtras(canvas);
        }
        if (mXAxisRenderer != null && !limitLinesBehind) mXAxisRenderer.renderLimitLines(canvas);
        if (mRenderer != null) mRenderer.drawValues(canvas);
        super.onDraw(canvas);
    }

    /** The entry whose x lies nearest the tap, in any data set. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Only horizontal pixel distance counts and there is no limit, so a tap anywhere picks an
        // entry, and on a tie the earlier data set and entry win; the library also weighs y
        // distance and ignores taps beyond its maximum highlight distance.
        if (mData == null) return null;
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        float[] pts = new float[2];
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                pts[0] = e.getX();
                pts[1] = e.getY();
                getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
                float distance = Math.abs(pts[0] - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                    best.setDraw(pts[0], pts[1]);
                }
            }
        }
        return best;
    }
}
