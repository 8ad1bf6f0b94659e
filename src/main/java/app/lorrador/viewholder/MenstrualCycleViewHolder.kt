/*
 * Draws a menstrual-cycle report as a pie chart with slices for the soon and yes shares and, when
 * large enough, for the remainder. Each slice is labelled outside with its percentage and name.
 * bindReport casts the data and hands off to bindMenstrualCycle, which either shows a caption when
 * there is no report or configures a static, non-interactive chart and fills it through
 * setupPieChart.
 */
package app.lorrador.viewholder

import android.view.View
import app.resources.R
import app.ui.binding.PieChartCardBinding
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LockableReportViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import java.text.NumberFormat
import java.util.Locale
import services.migraine.reports.MenstrualCycleReport

class MenstrualCycleViewHolder(binding: PieChartCardBinding) : LockableReportViewHolder(binding) {

    override fun getIconResId() = R.drawable.menstrualCycleIcon

    override fun getBackgroundResId() = R.drawable.menstrualCycleBackground

    override fun getButtonTextResId() = R.string.menstrualCycleButton

    override fun formatLockedCount(countStrRes: Int) = context.getString(R.string.menstrualCycleLocked)

    override fun bindReport(lorraDorType: LorraDorType, reportData: LorraDorData) {
        bindMenstrualCycle(lorraDorType, reportData as LorraDorData.Menstruation)
    }

    internal fun bindMenstrualCycle(lorraDorType: LorraDorType, reportData: LorraDorData.Menstruation) {
        val menstruationReport = reportData.menstruationReport

        // With no report only visibility changes, and the chart keeps whatever data it already
        // had.
        if (menstruationReport == null) {
            (binding as PieChartCardBinding).caption.visibility = View.VISIBLE
            binding.mapOverlay.visibility = View.GONE
        } else {
            (binding as PieChartCardBinding).chart.also { pieChart ->
                pieChart.description.isEnabled = false
                pieChart.legend.isEnabled = false
                pieChart.setExtraOffsets(10F, 10F, 10F, 10F)
                pieChart.setDrawCenterText(false)
                pieChart.setDrawHoleEnabled(false)
                pieChart.isRotationEnabled = false
                pieChart.isHighlightPerTapEnabled = false
                // Entry labels are off because PercentValueFormatter appends the slice name to the
                // value text instead.
                pieChart.setDrawEntryLabels(false)
                setupPieChart(pieChart, menstruationReport)
            }
            binding.caption.visibility = View.GONE
            binding.mapOverlay.visibility = View.VISIBLE
        }
    }

    private fun setupPieChart(pieChart: PieChart, menstruationReport: MenstrualCycleReport) {
        val yesPie = menstruationReport.yesPercentage.toFloat()
        val soonPie = menstruationReport.soonPercentage.toFloat()
        // The percentages are treated as fractions of 1. For yes 0.3 and soon 0.5 the remainder is
        // 0.2, and it is clamped to 0 if the two add up to more than 1.
        val nonePie = (1F - soonPie - yesPie).coerceAtLeast(0F)

        val entries = mutableListOf<PieEntry>()

        entries += PieEntry(soonPie, context.getString(R.string.menstruationSoonLabel))
        entries += PieEntry(yesPie, context.getString(R.string.menstruationYesLabel))
        // The remaining share gets its own slice only when it is at least 5%
        if (nonePie >= .05) {
            entries += PieEntry(nonePie, context.getString(R.string.menstruationNoneLabel))
        }

        val dataSet = PieDataSet(entries, null)

        dataSet.sliceSpace = 1F

        dataSet.setSelectionShift(0F)
        // Colors are matched to entries by position, so this order must follow the soon, yes, none
        // order used above. With only two entries the third color goes unused.
        dataSet.colors = listOf(
                context.getColor(R.color.menstruationSoonColor),
                context.getColor(R.color.menstruationYesColor),
                context.getColor(R.color.menstruationNoneColor)
        )

        dataSet.valueLinePart1Length = 0.5F
        dataSet.valueLinePart2Length = 0.5F
        // Values are drawn outside the slices on fixed-length connector lines, so labels sit
        // beside the slices rather than on them.
        dataSet.yValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.setValueLineVariableLength(false)
        dataSet.setValueLineColor(context.getColor(R.color.pieValueLineColor))

        val pieData = PieData(dataSet)
        pieData.setValueFormatter(PercentValueFormatter())
        pieData.setValueTextSize(10F)
        pieData.setValueTextColor(context.getColor(R.color.pieValueTextColor))

        pieChart.data = pieData
    }

    private class PercentValueFormatter : ValueFormatter() {
        /**
         * Formats a fraction such as 0.2 as 20% in the default locale and appends the slice label.
         * If the entry or its label is null, nothing follows the space.
         */
        override fun getPieLabel(value: Float, pieEntry: PieEntry?): String {
            return NumberFormat.getPercentInstance(Locale.getDefault()).format(value) + " " + (pieEntry?.label ?: "")
        }
    }
}
