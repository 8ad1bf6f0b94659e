/*
 * Extends the chart library's X-axis renderer: after the standard limit lines are drawn, a chosen
 * limit line also gets a moon icon at the content bottom, a colored vertical line and a text label
 * near the top. The bitmap, label text, label paint and line color are read from resources once at
 * construction and reused on every draw.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import app.resources.R
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.garbenor.migraineapp.util.LatoFont

class MoonLimitAxisRenderer(context: Context,
                            viewPortHandler: ViewPortHandler,
                            axis: XAxis,
                            transformer: Transformer
) : XAxisRenderer(viewPortHandler, axis, transformer) {

    /**
     * Fails when the renderer is constructed if the drawable can't be loaded, rather than at draw
     * time.
     */
    private val moonBitmap : Bitmap = ContextCompat.getDrawable(context, R.drawable.moon)?.toBitmap() ?: throw IllegalStateException("Moon bitmap not found")
    private val moonLabel : String = context.getString(R.string.moonLineLabel)

    private val labelPaint : Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.moonLabelText)
        textSize = context.resources.getDimensionPixelSize(R.dimen.moonLabelTextSize).toFloat()
        typeface = LatoFont.REGULAR.typeFace
    }

    private val lineColor: Int = ContextCompat.getColor(context, R.color.moonLine)

    override fun renderLimitLines(canvas: Canvas) {
        super.renderLimitLines(canvas)
        // The moon marker is only drawn for the limit line at x = 12
        mAxis.limitLines.asSequence().filter { it.limit == 12f }.forEach {
            val pts = floatArrayOf(it.limit, 0f)
            mTrans.pointValuesToPixel(pts)

            // Centres the icon on the line: a pixel x of 300 with a 40 px wide bitmap gives a left
            // edge of 280, and the whole marker is skipped unless that edge is past the content's
            // left edge.
            val position = pts[0] - moonBitmap.width/2

            if(position > mViewPortHandler.contentLeft()) {

                val yPos = mViewPortHandler.contentBottom()
                canvas.drawBitmap(moonBitmap, position, yPos - 2, null)

                val moonLimitLine = Paint().apply {
                    color = lineColor
                    strokeWidth = it.lineWidth
                }
                // The line runs from the view's top to 22 px above the content bottom, leaving
                // room for the icon drawn at yPos - 2, and its width follows the limit line's own
                // setting.
                canvas.drawLine(pts[0], 0f, pts[0], yPos - 22, moonLimitLine)
                canvas.drawText(moonLabel, pts[0] + 10f, 18f, labelPaint)
            }
        }
    }
}
