package com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat
import java.text.NumberFormat

/*
*  Formats values as percentages with at most one decimal place, or as whole numbers otherwise
*/
class PercentValueFormatter(private val percent: Boolean) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return if(percent){
            val formatter = (NumberFormat.getPercentInstance() as DecimalFormat).apply {
                maximumFractionDigits = 1
                // Values already arrive in percent units. A multiplier of 1 stops the percent
                // format scaling by 100, so 45.5 becomes "45.5%".
                multiplier = 1
            }
            // Counts are truncated, not rounded: 2.9 becomes "2".
            formatter.format(value)
        } else value.toInt().toString()
    }
}
