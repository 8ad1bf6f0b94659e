/*
 * Writes time labels under the chart at its limit lines, treating each limit value as epoch
 * milliseconds. renderLimitLines keeps only every labelInterval-th line and converts its limit to
 * pixels. It drops labels outside the horizontal content bounds, then writes either a fixed label
 * or a formatted time below the content. formatLabel rounds to the nearest hour and uses a shorter
 * form for today and for this week.
 */
package app.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.format.DateFormat
import androidx.core.content.ContextCompat
import app.resources.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.util.extensions.isThisWeek
import com.garbenor.migraineapp.util.extensions.isToday
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class XAxisRenderer2(
    context: Context,
    chart: LineChart,
    xAxis: XAxis,
    trans: Transformer,
    private val labelInterval: Int = 1
) : XAxisRenderer(
    chart.viewPortHandler,
    xAxis, trans
) {
    private val limitLabel = context.getString(R.string.limitLineLabel)

    private val labelColor = ContextCompat.getColor(context, R.color.grey900)

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = labelColor
        textSize = context.resources.getDimensionPixelSize(R.dimen.chartLabelTextSize).toFloat()
        textAlign = Paint.Align.CENTER
        typeface = LatoFont.BOLD.typeFace
    }

    private val use24Hour = DateFormat.is24HourFormat(context)

    /**
     * A 24-hour clock shows hours and minutes; a 12-hour clock shows only the hour and the AM/PM
     * marker, which formatLabel lowercases.
     */
    private val timePattern = if (use24Hour) "H:mm" else "h a"

    private val timeFormat = SimpleDateFormat(timePattern, Locale.getDefault())

    private val dayFormat = SimpleDateFormat("EEE", Locale.getDefault())

    private fun formatLabel(l: Long): String {
        val date = Date(roundToHour(l))

        val formattedTime = timeFormat.format(date).lowercase()
        val formattedDay = dayFormat.format(date)

        // Today is checked before this week, because a date that is today also falls in this week.
        if (date.isToday()) {
            return formattedTime
        }

        if (date.isThisWeek()) {
            return "$formattedDay $formattedTime"
        }

        return "${DateTimeUtils.formatMonthDay(date)}, $formattedTime"
    }

    private fun roundToHour(l: Long): Long {
        val HALF_HOUR = 1000L * 60 * 30
        val HOUR = HALF_HOUR * 2

        // Adds half an hour, then truncates to whole hours. So 1:45 (6,300,000 ms) becomes
        // 8,100,000 / 3,600,000 = 2 hours, and 1:29 becomes 1 hour; exactly half past rounds up.
        return (l + HALF_HOUR) / HOUR * HOUR
    }

    override fun renderLimitLines(canvas: Canvas) {
        super.renderLimitLines(canvas)

        val limitLines = mAxis.limitLines
        if (limitLines.isEmpty()) {
            return
        }

        limitLines.forEachIndexed { index, limitLine ->
            if (labelInterval > 1 && index % labelInterval != 0) {
                return@forEachIndexed
            }

            val pts = floatArrayOf(limitLine.limit, 0f)
            mTrans.pointValuesToPixel(pts)

            if (!mViewPortHandler.isInBoundsX(pts[0])) {
                return@forEachIndexed
            }

            // Labels sit 60 pixels below the content bottom and are centered on the line by the
            // paint's alignment.
            val yPosition = mViewPortHandler.contentBottom() + 60f

            // A RIGHT_TOP label position marks a line that gets the fixed limitLabel in white. The
            // paint is shared across lines, so its color is set again on every pass.
            val text = if (limitLine.labelPosition == LimitLine.LimitLabelPosition.RIGHT_TOP) {
                labelPaint.color = Color.WHITE
                limitLabel
            } else {
                labelPaint.color = labelColor
                formatLabel(limitLine.limit.toLong())
            }

            canvas.drawText(text, pts[0], yPosition, labelPaint)
        }
    }
}
