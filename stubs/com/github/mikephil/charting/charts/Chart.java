// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): the base chart View; keeps its data and settings, draws the marker at the highlighted value and reports taps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected DataRenderer mRenderer;
    protected IMarker mMarker;
    protected Highlight[] mIndicesToHighlight;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private float extraLeftOffset;
    private float extraTopOffset;
    private float extraRightOffset;
    private float extraBottomOffset;
    private float downX;
    private float downY;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    /** Drops the data and any highlight. */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /** Recomputes what depends on the data; call after changing the data in place. */
    public void notifyDataSetChanged() {
    }

    public Description getDescription() { return mDescription; }

    public void setDescription(Description description) { mDescription = description; }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public ChartAnimator getAnimator() { return mAnimator; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public DataRenderer getRenderer() { return mRenderer; }

    public void setRenderer(DataRenderer renderer) { mRenderer = renderer; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeftOffset = left;
        extraTopOffset = top;
        extraRightOffset = right;
        extraBottomOffset = bottom;
    }

    public float getExtraLeftOffset() { return extraLeftOffset; }

    public void setExtraLeftOffset(float offset) { extraLeftOffset = offset; }

    public float getExtraTopOffset() { return extraTopOffset; }

    public void setExtraTopOffset(float offset) { extraTopOffset = offset; }

    public float getExtraRightOffset() { return extraRightOffset; }

    public void setExtraRightOffset(float offset) { extraRightOffset = offset; }

    public float getExtraBottomOffset() { return extraBottomOffset; }

    public void setExtraBottomOffset(float offset) { extraBottomOffset = offset; }

    /** Highlights the entry at x in the data set at dataSetIndex, without calling the listener. */
    public void highlightValue(float x, int dataSetIndex) {
        // The library's two-argument highlightValue calls the selection listener, while this one
        // never does.
        Entry e = entryAt(x, dataSetIndex);
        mIndicesToHighlight = e == null ? null : new Highlight[] {new Highlight(e.getX(), e.getY(), dataSetIndex)};
        invalidate();
    }

    private Entry entryAt(float x, int dataSetIndex) {
        if (mData == null || dataSetIndex < 0 || dataSetIndex >= mData.getDataSetCount()) return null;
        com.github.mikephil.charting.interfaces.datasets.IDataSet<? extends Entry> set = mData.getDataSetByIndex(dataSetIndex);
        for (int i = 0; i < set.getEntryCount(); i++) {
            if (set.getEntryForIndex(i).getX() == x) return set.getEntryForIndex(i);
        }
        return null;
    }

    /** The highlight for a tap at (x, y) pixels, or null; charts without axes find none. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn, while the library shows its no-data text; no description
        // or legend is drawn here either.
        super.onDraw(canvas);
        drawMarkers(canvas);
    }

    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null || mData == null) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = entryAt(h.getX(), h.getDataSetIndex());
            if (e == null) continue;
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, h.getXPx(), h.getYPx());
        }
    }

    /** A tap selects the value under it (when highlighting per tap) and is reported as a single tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are handled: a release that moved is reported as a DRAG end but scrolls
        // nothing, and the library's double tap, long press, fling and pinch callbacks never fire.
        if (!touchEnabled || mData == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            if (gestureListener != null) gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            boolean tap = Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop;
            if (tap) {
                if (gestureListener != null) gestureListener.onChartSingleTapped(event);
                if (highlightPerTapEnabled) selectAt(event.getX(), event.getY());
                performClick();
            }
            if (gestureListener != null) {
                gestureListener.onChartGestureEnd(event,
                        tap ? ChartTouchListener.ChartGesture.SINGLE_TAP : ChartTouchListener.ChartGesture.DRAG);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        Entry e = h == null ? null : entryAt(h.getX(), h.getDataSetIndex());
        // Tapping the value that is already highlighted selects it again, while the library's
        // touch listener clears the highlight instead.
        mIndicesToHighlight = e == null ? null : new Highlight[] {h};
        if (selectionListener != null) {
            if (e == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, h);
        }
        invalidate();
    }
}
