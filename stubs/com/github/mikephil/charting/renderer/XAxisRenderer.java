// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served here): draws the x axis's limit lines as plain vertical lines; labels are not drawn.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer extends AxisRenderer {
    protected XAxis mXAxis;
    private final Paint limitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, trans, xAxis);
        this.mXAxis = xAxis;
    }

    /**
     * Draws only the bare line, while MPAndroidChart also clips to the content area, applies the
     * line's dash effect and draws its label.
     */
    public void renderLimitLines(Canvas c) {
        float[] pts = new float[2];
        for (LimitLine line : mXAxis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            pts[0] = line.getLimit();
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            limitPaint.setColor(line.getLineColor());
            limitPaint.setStrokeWidth(line.getLineWidth());
            c.drawLine(pts[0], mViewPortHandler.contentTop(), pts[0], mViewPortHandler.contentBottom(), limitPaint);
        }
    }
}
