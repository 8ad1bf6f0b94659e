package com.garbenor.migraineapp.view.activity.dailyrecord

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Calendar

/**
 * Drawn under the sleep range slider: the sleeps already recorded in the slider's interval, and,
 * stronger, the part of them that the range chosen on the slider overlaps. Positions map the
 * interval [start, end] (epoch millis, as on the slider) onto the view's width.
 */
class OverlapRangeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private var start = 0L
    private var end = 1L
    private var ranges: List<Pair<Calendar?, Calendar?>> = emptyList()
    private var sliderValues: List<Float> = emptyList()

    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(60, 255, 82, 82) }
    private val overlapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(160, 255, 82, 82) }

    fun setRange(start: Long, end: Long) {
        this.start = start
        this.end = end
        invalidate()
    }

    fun setValue(ranges: List<Pair<Calendar?, Calendar?>>) {
        this.ranges = ranges
        invalidate()
    }

    fun setSliderValues(values: List<Float>) {
        sliderValues = values
        invalidate()
    }

    private fun xOf(time: Long): Float =
        (time - start).toFloat() / (end - start).coerceAtLeast(1L) * width

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val chosenStart = sliderValues.getOrNull(0)?.toLong()
        val chosenEnd = sliderValues.getOrNull(1)?.toLong()
        for ((rangeStart, rangeEnd) in ranges) {
            // A range missing either end is not drawn.
            val from = rangeStart?.timeInMillis?.coerceAtLeast(start) ?: continue
            val to = rangeEnd?.timeInMillis?.coerceAtMost(end) ?: continue
            if (to <= from) continue
            canvas.drawRect(xOf(from), 0f, xOf(to), height.toFloat(), rangePaint)
            if (chosenStart != null && chosenEnd != null) {
                val overlapFrom = maxOf(from, chosenStart)
                val overlapTo = minOf(to, chosenEnd)
                if (overlapTo > overlapFrom) {
                    canvas.drawRect(xOf(overlapFrom), 0f, xOf(overlapTo), height.toFloat(), overlapPaint)
                }
            }
        }
    }
}
