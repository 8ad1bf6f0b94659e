/*
 * Draws custom markers on a line chart's points, and a larger marker with a text caption for one
 * selected point. drawExtras goes through every data set and converts each entry to pixels with
 * the transformer for its axis. It draws a filled circle for pain and symptom logs or a diamond
 * for medication and relief logs, and skips points on or beyond the left and right content edges.
 * drawValues finds the first entry whose log clientId equals the clientId field and draws its
 * halo, a white inner marker and a caption. The library's own highlight drawing is turned off, so
 * a point is selected by setting clientId and redrawing.
 */
package app.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.ContextCompat
import app.resources.R
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.garbenor.migraineapp.util.LatoFont
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import services.migraine.healthlog.BaseLog
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.PainIntensityLog
import services.migraine.healthlog.ReliefEntryLog
import services.migraine.healthlog.SymptomVariationLog

/**
 * viewPortHandler goes to the parent and is also kept here for the bounds checks and caption
 * placement.
 */
class LineChartRenderer2(
        context: Context,
        chart: LineChart,
        animator: ChartAnimator,
        private val viewPortHandler: ViewPortHandler) : LineChartRenderer(chart, animator, viewPortHandler) {

    /**
     * Every marker uses this paint. Its color is overwritten for each entry with the data set's
     * color, and when that lookup gives null the previous entry's color stays.
     */
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.grey200)
    }

    private val whitePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.grey900)
        textSize = context.resources.getDimensionPixelSize(R.dimen.chartLabelTextSize).toFloat()
        typeface = LatoFont.BOLD.typeFace
    }

    /**
     * drawValues compares this with the clientId of each entry's BaseLog and marks only the first
     * match.
     */
    var clientId: String? = null

    companion object {
        /**
         * Half the width and height, in pixels, of the diamond marker.
         */
        private const val IMAGE_SIZE = 14f
        private const val TEXT_MARGIN = 20f
    }

    /**
     * Yields a data set's entries lazily by index, so the search in drawValues stops reading
     * entries once it finds a match.
     */
    private fun entrySequence(set: ILineDataSet): Sequence<Entry> {
        return generateSequence(0) { it + 1 }
                .take(set.entryCount)
                .map { set.getEntryForIndex(it) }
    }

    override fun drawExtras(canvas: Canvas) {
        // The parent draws first, so these markers sit on top of its output.
        super.drawExtras(canvas)

        val lineData = mChart.lineData ?: return
        lineData.dataSets.forEach {
            val set = it as ILineDataSet
            val trans = mChart.getTransformer(set.axisDependency)

            for (j in 0 until set.entryCount) {
                val entry = set.getEntryForIndex(j) ?: continue

                val pts = floatArrayOf(entry.x, entry.y)
                trans.pointValuesToPixel(pts)

                // Points exactly on the left or right content edge are skipped too, along with
                // those outside the content area.
                if (pts[0] <= viewPortHandler.contentLeft()
                        || pts[0] >= viewPortHandler.contentRight()) {
                    continue
                }

                val entryColor = mChart.lineData?.getDataSetForEntry(entry)?.getColor(entry.x.toInt())

                fillPaint.color = entryColor ?: fillPaint.color

                // Entries without a BaseLog payload get no marker, and log types not named in the
                // when below get none either.
                val logEntry = entry.data as? BaseLog ?: continue
                when (logEntry) {
                    is PainIntensityLog,
                    is SymptomVariationLog -> {
                        canvas.drawCircle(pts[0], pts[1], 12f, fillPaint)
                    }
                    is MedicationIntakeLog,
                    is ReliefEntryLog -> {
                        // Builds a diamond around the point: for a point at (100, 50) the corners
                        // are (100, 36), (114, 50), (100, 64) and (86, 50).
                        val path = Path().apply {
                            moveTo(pts[0], pts[1] - IMAGE_SIZE)
                            lineTo(pts[0] + IMAGE_SIZE, pts[1])
                            lineTo(pts[0], pts[1] + IMAGE_SIZE)
                            lineTo(pts[0] - IMAGE_SIZE, pts[1])
                            close()
                        }
                        canvas.drawPath(path, fillPaint)
                    }
                }

            }
        }
    }

    /**
     * Left empty so the library's highlight is never drawn; drawValues draws the selection from
     * clientId instead.
     */
    override fun drawHighlighted(c: Canvas?, indices: Array<Highlight>?) {
        //Disable highlighting, implement own selection
    }

    override fun drawValues(canvas: Canvas) {
        // The custom selection is drawn after the parent's value labels so it covers them.
        super.drawValues(canvas)

        val lineData = mChart.lineData ?: return
        // Searches the data sets in order and stops at the first matching entry; if nothing
        // matches, nothing extra is drawn.
        val result = lineData.dataSets.asSequence().flatMap { entrySequence(it) }.find { entry ->
            val log = entry.data as? BaseLog
            log?.clientId == clientId
        } ?: return

        // Falls back to the left axis when the entry's data set cannot be found.
        val trans = mChart.getTransformer(
                lineData.getDataSetForEntry(result)?.axisDependency ?: YAxis.AxisDependency.LEFT)

        val pts = floatArrayOf(result.x, result.y)
        trans.pointValuesToPixel(pts)

        if (pts[0] <= viewPortHandler.contentLeft()
                || pts[0] >= viewPortHandler.contentRight()) {
            return
        }

        val entryColor = mChart.lineData?.getDataSetForEntry(result)?.getColor(result.x.toInt())
        fillPaint.color = entryColor ?: fillPaint.color

        val logEntry = result.data as? BaseLog ?: return

        // The 30-pixel halo in the data set color goes down first. The white marker drawn over it
        // has the same shape as in drawExtras, so the point appears hollow.
        canvas.drawCircle(pts[0], pts[1], 30f, fillPaint)

        //Custom highlighting
        when (logEntry) {
            is PainIntensityLog,
            is SymptomVariationLog -> {
                canvas.drawCircle(pts[0], pts[1], 12f, whitePaint)
            }
            is MedicationIntakeLog,
            is ReliefEntryLog -> {
                val path = Path().apply {
                    moveTo(pts[0], pts[1] - IMAGE_SIZE)
                    lineTo(pts[0] + IMAGE_SIZE, pts[1])
                    lineTo(pts[0], pts[1] + IMAGE_SIZE)
                    lineTo(pts[0] - IMAGE_SIZE, pts[1])
                    close()
                }
                canvas.drawPath(path, whitePaint)
            }
        }

        // Pain and symptom logs show their level out of 10, medication logs show the medication's
        // display name, and relief logs show the relief action's name.
        val text = when (logEntry) {
            is PainIntensityLog -> "${logEntry.intensity}/10"
            is SymptomVariationLog -> "${logEntry.intensityLevel}/10"
            is MedicationIntakeLog -> with(MedicationSummaryFormatter) { logEntry.medication.medicationDisplayName() }
            is ReliefEntryLog -> logEntry.reliefAction.name
            else -> ""
        }

        val width = textPaint.measureText(text)

        // Centers the text on the point: a text 40 wide at x = 200 starts at x = 180. Its baseline
        // sits TEXT_MARGIN pixels above the top of the content area.
        canvas.drawText(text, pts[0] - width / 2,
                viewPortHandler.contentTop() - TEXT_MARGIN,
                textPaint)
    }
}
