/*
 * Draws up to three entries of a key-value list as a bar chart, with a caption chosen by how many
 * entries there are. Subclasses supply the four caption string resources and call bindChart with
 * the data. bindChart raises small values in place, picks percent or count formatting from the
 * type of the first value, and then sets up axes, height and colors on every bind.
 */
package com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base

import android.graphics.Color
import android.view.View
import app.resources.R
import app.ui.binding.BarChartCardBinding
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import services.common.Named
import services.common.Tuple
import services.migraine.NamedPatientCustomizable
import services.migraine.util.NamedPatientCustomizableNameUtil

abstract class BarChartViewHolder(binding: BarChartCardBinding) : LockableReportViewHolder(binding) {

    protected abstract fun threeOrMoreTextRes(): Int

    protected abstract fun oneItemTextRes(): Int

    protected abstract fun emptyTextRes(): Int

    protected abstract fun twoItemsTextRes(): Int

    @Suppress("UNCHECKED_CAST")
    protected fun bindChart(chartData: List<Tuple<*, *>>) {
        val binding = this.binding as BarChartCardBinding

        // Builds axis labels: strings are used as is, patient-customizable named items by their
        // localized name, other Named items by name, and anything else as an empty label.
        fun getNameOrNull(any: Any?): String = when (any) {
            is String -> any
            is Named<*> -> {
                if (any is NamedPatientCustomizable<*>)
                    NamedPatientCustomizableNameUtil.getLocaledNpcName(any)
                else
                    any.name
            }
            else -> ""
        }

        // Round values between 0 and 1 up to 1
        if(chartData.isNotEmpty()) {
            // Every value must be a Number or the cast throws; a value strictly between 0 and 1,
            // such as 0.4 or 0.4f, is written back into the tuple as 1.0 or 1.0f to keep its type,
            // while 0 and values of 1 or more stay unchanged.
            chartData.forEach { tuple ->
                if((tuple.value as Number).toDouble() < 1.0 && (tuple.value as Number).toDouble() > 0) {
                    if(tuple.value is Double) (tuple as Tuple<Any?, Any?>).value = 1.0
                    else (tuple as Tuple<Any?, Any?>).value = 1.0f
                }
            }
        }

        val isPercent = if (chartData.isEmpty()) {
            binding.chart.visibility = View.GONE
            binding.caption.visibility = View.VISIBLE
            binding.caption.text = context.getString(emptyTextRes())
            // Returns early, so for empty data none of the chart setup below runs.
            return
        } else {
            val value = chartData.get(0).value
            // Only the type of the first value decides the mode: Double or Float means
            // percentages, and any other Number means counts.
            if(value is Double || value is Float) true else false
        }

        binding.chart.visibility = View.VISIBLE
        when (chartData.size) {
            1 -> binding.caption.setText(oneItemTextRes())
            2 -> binding.caption.setText(twoItemsTextRes())
            else -> binding.caption.setText(threeOrMoreTextRes())
        }
        binding.caption.setTextColor(context.getColor(R.color.reportCaptionText))

        // Only the first three entries are drawn, and reversing them puts the first entry at the
        // highest x index.
        val displayedData = if (chartData.size > 3) chartData.subList(0, 3) else chartData
        val reversedData = displayedData.asReversed()

        val eachItemHeight = context.resources.getDimension(R.dimen.reportChartHeight).toInt()
        // Height grows in integer thirds of the dimension: with 300 px, one bar gives 100, two
        // give 200 and three give 300.
        binding.chart.layoutParams = binding.chart.layoutParams.apply { height = eachItemHeight * reversedData.size / 3  }

        binding.chart.description.isEnabled = false
        binding.chart.legend.isEnabled = false
        binding.chart.setFitBars(true)
        binding.chart.setDrawBarShadow(false)
        binding.chart.setPinchZoom(false)
        binding.chart.setDrawGridBackground(false)
        binding.chart.setScaleEnabled(false)
        binding.chart.setDrawValueAboveBar(true)
        binding.chart.setTouchEnabled(false)

        val labels = reversedData.map { getNameOrNull(it.key) }

        val xAxis = binding.chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        xAxis.textColor = Color.WHITE
        xAxis.textSize = 12f
        xAxis.setDrawGridLines(false)
        xAxis.axisLineWidth = 2f
        xAxis.labelCount = labels.size
        xAxis.spaceMax = 0.1f
        xAxis.spaceMin = 0.1f

        val customFormatter = PercentValueFormatter(isPercent)
        val leftAxis = binding.chart.getAxisLeft()
        leftAxis.textColor = Color.WHITE
        leftAxis.textSize = 12f
        leftAxis.granularity = 1f
        leftAxis.isGranularityEnabled = true
        leftAxis.valueFormatter = customFormatter
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawAxisLine(false)
        if (isPercent) {
            // For percentages the axis is fixed at 110, so a 100 bar stays below the top.
            binding.chart.axisLeft.axisMaximum = 110f
        }

        binding.chart.axisRight.isEnabled = false

        val entries = ArrayList<BarEntry>(reversedData.size)
        reversedData.forEachIndexed { index, tuple ->
            entries.add(BarEntry(index.toFloat(), (tuple.value as Number).toFloat()))
        }

        val set = BarDataSet(entries, "")
        // Colors go by entry index, so with three bars the first color goes to index 0, which
        // holds the third displayed entry.
        set.setColors(
            context.getColor(R.color.reportChartBarFirst),
            context.getColor(R.color.reportChartBarSecond),
            context.getColor(R.color.reportChartBarThird)
        )

        set.valueTextColor = Color.WHITE
        set.valueTextSize = 12f
        
        val data = BarData(set)
        data.setDrawValues(false)
        binding.chart.setData(data)
    }
}
