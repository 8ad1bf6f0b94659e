/*
 * Draws hour ticks scaled to the view's width. setInterval stores the bounds and asks for a
 * redraw. onDraw walks from the first full hour at or after start up to end, drawing a tick per
 * hour.
 */
package com.garbenor.migraineapp.view.activity.dailyrecord

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Calendar

/**
 * The time axis under the sleep range slider: a tick at each full hour of the interval
 * [start, end] (epoch millis) and, every three hours, the hour as a label.
 */
class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var start = 0L
    private var end = 1L

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        strokeWidth = resources.displayMetrics.density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        // scaledDensity makes the labels follow the user's font size setting.
        textSize = 11 * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    fun setInterval(start: Long, end: Long) {
        this.start = start
        this.end = end
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An empty or reversed interval, or a view not yet laid out, draws nothing; this also
        // keeps the division below from being by zero.
        if (end <= start || width == 0) return
        val hour = Calendar.getInstance().apply {
            timeInMillis = start
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Rounding down can land before start. For example, a start of 10:20 becomes 10:00 and
            // is moved to 11:00, while a start of exactly 10:00 stays.
            if (timeInMillis < start) add(Calendar.HOUR_OF_DAY, 1)
        }
        val tickHeight = height / 4f
        while (hour.timeInMillis <= end) {
            // For example, a 12-hour interval on a 600 px view puts the hour 3 hours after start
            // at x = 150.
            val x = (hour.timeInMillis - start).toFloat() / (end - start) * width
            canvas.drawLine(x, 0f, x, tickHeight, tickPaint)
            val hourOfDay = hour.get(Calendar.HOUR_OF_DAY)
            // Labels follow the wall-clock hour (00, 03 … 21), not the tick's count from start.
            if (hourOfDay % 3 == 0) {
                // The baseline is raised by the descent so the text's lowest part sits on the
                // bottom edge.
                canvas.drawText(String.format("%02d", hourOfDay), x, height - textPaint.descent(), textPaint)
            }
            hour.add(Calendar.HOUR_OF_DAY, 1)
        }
    }
}
