// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): draws each line data set as a plain polyline; values, extras and highlights draw nothing.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    protected LineChart mChart;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) drawLinear(c, set);
        }
    }

    /**
     * Draws only straight segments and scales y by the y phase alone, while MPAndroidChart's line
     * renderer also draws cubic and stepped modes and fills and applies the x phase.
     */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        linePaint.setStrokeWidth(dataSet.getLineWidth());
        float[] pts = new float[4];
        for (int i = 0; i + 1 < dataSet.getEntryCount(); i++) {
            Entry e1 = dataSet.getEntryForIndex(i);
            Entry e2 = dataSet.getEntryForIndex(i + 1);
            pts[0] = e1.getX();
            pts[1] = e1.getY() * mAnimator.getPhaseY();
            pts[2] = e2.getX();
            pts[3] = e2.getY() * mAnimator.getPhaseY();
            trans.pointValuesToPixel(pts);
            linePaint.setColor(dataSet.getColor(i));
            c.drawLine(pts[0], pts[1], pts[2], pts[3], linePaint);
        }
    }

    /**
     * Values, circles and highlight lines, which MPAndroidChart draws, are never drawn here.
     */
    @Override
    public void drawValues(Canvas c) {
    }

    @Override
    public void drawExtras(Canvas c) {
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
    }
}
