/*
 * Replaces the library's linear line drawing with rounded bars. Each pair of consecutive entries
 * becomes one bar, spanning from the first entry's pixel x to the second's, so n entries give n -
 * 1 bars and fewer than two give none. Both paints are shared fields that are recolored from each
 * data set before its bars are drawn.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.resources.R
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class RoundedLineChartRenderer(
    context: Context,
    chart: LineChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : LineChartRenderer(chart, animator, viewPortHandler) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE ; strokeWidth = 3F }

    private val barThickness: Float = context.resources.getDimensionPixelSize(R.dimen.sleepBarThickness).toFloat()
    private val barOffset: Float = context.resources.getDimensionPixelSize(R.dimen.sleepBarOffset).toFloat()

    override fun drawLinear(c: Canvas, dataSet: ILineDataSet) {
        val entryCount = dataSet.entryCount
        if (entryCount >= 2) {
            val trans = mChart.getTransformer(dataSet.axisDependency)
            // Scaling y by the animation phase makes the bars move with the vertical animation; at
            // phase 0.5 an entry with y 8 is placed as y 4.
            val phaseY = mAnimator.phaseY

            fillPaint.color = dataSet.fillColor
            strokePaint.color = dataSet.color

            // Each pair of consecutive entries is drawn as one rounded bar
            for (i in 0..(entryCount - 2)) {
                val e1 = dataSet.getEntryForIndex(i)
                val e2 = dataSet.getEntryForIndex(i+1)

                val currentPoint = floatArrayOf(e1.x, e1.y * phaseY)
                val nextPoint = floatArrayOf(e2.x, e2.y * phaseY)

                trans.pointValuesToPixel(currentPoint)
                trans.pointValuesToPixel(nextPoint)
                // The top comes from the first point and the bottom from the second, both raised
                // by barOffset: with both points at pixel y 200, a thickness of 20 and an offset
                // of 5, the bar spans 185 to 205.
                val rectf = RectF(currentPoint[0], currentPoint[1] - barThickness/2 - barOffset, nextPoint[0], nextPoint[1] + barThickness/2 - barOffset)

                c.drawRoundRect(rectf, 10f, 10f, fillPaint)
                c.drawRoundRect(rectf, 10f, 10f, strokePaint)
            }
        }
    }
}
