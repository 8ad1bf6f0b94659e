/*
 * Binds the header row that shows the selected date range and filter name and turns taps on it
 * into actions. The title is a fixed label for the 30- and 90-day presets. For any other range it
 * is built from the range's start and end millis. A tap on the title sends Acknowledge to the
 * listener, and a tap on the subtitle sends Dismiss.
 */
package app.lorrador.viewholder

import app.ui.binding.TwoTextBinding
import resources.R
import lorrador.action.LorraDorAction
import lorrador.action.LorraDorActionListener
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LorraDorViewHolder
import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorTimeAndFilter
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class LorraDorTimeFilterViewHolder(binding: TwoTextBinding) : LorraDorViewHolder(binding) {

    override fun bind(item: LorraDorAdapterItem, actionListener: LorraDorActionListener?) {
        val binding = binding as TwoTextBinding
        // Other data types skip binding entirely, which leaves the texts and click listeners from
        // the holder's previous bind in place.
        if (item.data is LorraDorTimeAndFilter) {
            val data: LorraDorTimeAndFilter = item.data
            val type = data.dateRangeType
            val title: String = when (type) {
                DatePeriodPickerDialogSelectedDateRange.DATE_LAST_30_DAYS -> {
                    context.getString(R.string.str_last_30_days)
                }
                DatePeriodPickerDialogSelectedDateRange.DATE_LAST_90_DAYS -> {
                    context.getString(R.string.str_last_90_days)
                }
                else -> String.format(
                    "%s %s %s", DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(Date(data.fromMillis)), "-", DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(Date(data.toMillis ))
                )
            }
            binding.titleText.text = title
            binding.subtitleText.text = data.filter.displayName
            // The listeners are replaced on each bind, and a null actionListener makes both taps
            // do nothing.
            binding.titleText.setOnClickListener {
                actionListener?.onAction(LorraDorAction.Acknowledge)
            }
            binding.subtitleText.setOnClickListener {
                actionListener?.onAction(LorraDorAction.Dismiss)
            }
        }
    }
}
