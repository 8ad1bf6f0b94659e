/*
 * Renders the start-time card: weekday and weekend shares as percentage text, and a pie chart of
 * migraine counts per time slot whose legend names each slot's clock range. bindReport casts to
 * the start-time variant and passes it to bindData. A null summary hides the chart container and
 * shows the not-entered text. Otherwise bindData sets the weekday/weekend text, sets the chart's
 * appearance, builds its data through setupPieChart, styles the legend, and shows the chart.
 * showLoading is overridden to do nothing.
 */
package app.lorrador.viewholder

import android.text.Html
import android.view.View
import android.widget.TextView
import app.resources.R
import app.ui.binding.ChartBinding
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import services.migraine.reports.TimeSlot
import services.migraine.reports.TimeSummaryReport

class StartTimeViewHolder(binding: ChartBinding) : LockableReportViewHolder(binding) {

    override fun getIconResId(): Int {
        return R.drawable.insightslicon_clock_grey
    }

    override fun getBackgroundResId(): Int {
        return R.drawable.malibu_gradient
    }

    override fun getButtonTextResId(): Int {
        return R.string.start_time_button
    }

    override fun formatLockedCount(count: Int): String {
        return context.getString(R.string.start_time_locked)
    }

    /**
     * A calendar set to the current moment with minutes and seconds zeroed means only the hour
     * changes between the two formatted times.
     */
    private fun formatTimeRange(startHour: Int, endHour: Int): String {
        val calendar = Calendar.getInstance()
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0

        calendar[Calendar.HOUR_OF_DAY] = startHour
        val start = DateTimeUtils.formatTime(calendar)

        calendar[Calendar.HOUR_OF_DAY] = endHour
        val end = DateTimeUtils.formatTime(calendar)

        // Locale.ROOT keeps the lowercasing independent of the device locale's case rules.
        return "$start - $end".lowercase(Locale.ROOT)
    }

    private fun setupPieChart(chart: PieChart, timeSummaryReport: TimeSummaryReport) {
        val entries = ArrayList<PieEntry>()
        val timeSlots = timeSummaryReport.timeSlots
        // Slices follow TimeSlot declaration order. Slots with a zero count are skipped, so the
        // chart can have fewer slices than there are slots.
        for (timeSlot in TimeSlot.values()) {
            val count = timeSlots.count(timeSlot)
            if (count > 0) {
                entries.add(PieEntry(count.toFloat(), formatTimeRange(timeSlot.startHour,
                        timeSlot.endHour)))
            }
        }

        // A null label means the data set has no name of its own.
        val dataSet = PieDataSet(entries, null)
        dataSet.sliceSpace = 1f
        dataSet.selectionShift = 0f
        // Colors are assigned to slices in entry order.
        val colors = ArrayList<Int>()
        colors.add(context.getColor(R.color.pie_slice_first))
        colors.add(context.getColor(R.color.pie_slice_second))
        colors.add(context.getColor(R.color.pie_slice_third))
        colors.add(context.getColor(R.color.pie_slice_fourth))
        dataSet.colors = colors
        // Because values sit outside the slices, each value is joined to its slice by a line. The
        // two line parts have a fixed length because variable length is turned off.
        dataSet.valueLinePart1Length = 0.5f
        dataSet.valueLinePart2Length = 1f
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.isValueLineVariableLength = false
        dataSet.valueLineColor = context.getColor(R.color.pie_value_line)

        val data = PieData(dataSet)
        // The chart converts entry values to shares of the total because percent values were
        // enabled in bindData, and this formatter adds the "%" sign.
        data.setValueFormatter(PercentFormatter())
        data.setValueTextSize(10f)
        data.setValueTextColor(context.getColor(R.color.report_text))
        chart.data = data
    }

    override fun showLoading() {}

    override fun bindReport(type: LorraDorType, data: LorraDorData) = bindData(type, data as LorraDorData.StartTime)

    internal fun bindData(type: LorraDorType, data: LorraDorData.StartTime) {
        val timeSummaryReport = data.timeSummaryReport
        if (timeSummaryReport == null) {
            (binding as ChartBinding).relativeTimeChart.visibility = View.GONE
            binding.textViewNotEntered.visibility = View.VISIBLE
            return
        }

        // weekday and weekend shares
        val weekendPercent = timeSummaryReport.weekendCount.toDouble() / timeSummaryReport.totalCount
        (binding as ChartBinding).legendThree.setText(Html.fromHtml(context.getString(R.string.start_time_percentage, (100 - Math.rint(weekendPercent * 100)).toString())), TextView.BufferType.SPANNABLE)
        // legendThree shows 100 minus the rounded weekend share and legendFive shows the weekend
        // share, so the two add up to 100. For example, 3 weekend of 8 total gives 37.5, rint
        // rounds half to even giving 38.0, and legendThree shows 62.0. Double.toString keeps the
        // ".0".
        binding.legendFive.setText(Html.fromHtml(context.getString(R.string.start_time_percentage, Math.rint(weekendPercent * 100).toString())), TextView.BufferType.SPANNABLE)

        // setup pie chart
        val pieChart = binding.pieChart
        // This is set before setupPieChart assigns the data, so the values are drawn as
        // percentages.
        pieChart.setUsePercentValues(true)
        pieChart.getDescription().isEnabled = false
        pieChart.setExtraOffsets(0f, 0f, 0f, 10f)
        pieChart.setDrawCenterText(false)
        pieChart.isDrawHoleEnabled = false
        pieChart.isRotationEnabled = false
        // With tap highlighting off and a selection shift of 0, slices never move or highlight.
        pieChart.isHighlightPerTapEnabled = false
        // Slice labels are hidden, so the time ranges appear only in the legend.
        pieChart.setDrawEntryLabels(false)

        setupPieChart(pieChart, timeSummaryReport)

        // The legend entries come from the pie entries' time-range labels.
        val pieChartLegend = binding.pieChart.legend
        pieChartLegend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        pieChartLegend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        pieChartLegend.orientation = Legend.LegendOrientation.HORIZONTAL
        pieChartLegend.textColor = context.getColor(R.color.report_text)
        pieChartLegend.setDrawInside(false)
        pieChartLegend.setWordWrapEnabled(true)
        pieChartLegend.isEnabled = true

        // The chart is shown only after its data and legend are fully set up.
        binding.relativeTimeChart.visibility = View.VISIBLE
        binding.textViewNotEntered.visibility = View.GONE
    }
}
