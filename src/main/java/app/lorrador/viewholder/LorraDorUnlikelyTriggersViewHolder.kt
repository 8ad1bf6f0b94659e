/*
 * Unlikely-trigger bar-chart card: bindReport narrows the data to UnlikelyTriggers and passes
 * unlikelyTriggersData to bindChart. It uses the same background drawable as the triggers card,
 * with its own icon and texts. Unlike the other chart cards, it also overrides formatRecordsLeft,
 * and its locked text is built from two configured integers.
 */
package app.lorrador.viewholder

import app.ui.binding.BarChartCardBinding
import app.resources.R
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.BarChartViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

class LorraDorUnlikelyTriggersViewHolder(binding: BarChartCardBinding) : BarChartViewHolder(binding) {

    override fun bindReport(type: LorraDorType, data: LorraDorData) {
        // Throws ClassCastException if the data is not the UnlikelyTriggers variant.
        bindUnlikelyTriggers(type, data as LorraDorData.UnlikelyTriggers)
    }

    override fun getIconResId(): Int = R.drawable.ic_unlikely_trigger

    override fun getBackgroundResId(): Int = R.drawable.bg_trigger

    override fun getButtonTextResId(): Int = R.string.str_view_all_unlikely_triggers

    override fun emptyTextRes(): Int = R.string.str_unlikely_trigger_no_data

    override fun oneItemTextRes(): Int = R.string.str_unlikely_trigger_data_one_item

    override fun twoItemsTextRes(): Int = R.string.str_unlikely_trigger_data_two_items

    override fun threeOrMoreTextRes(): Int = R.string.str_unlikely_trigger_data_three_or_more_items

    /**
     * The count is ignored. The template's two placeholders are filled with the
     * trigger_lock_date_range and trigger_lock_minimum_records integers, each first formatted
     * through the records-count string.
     */
    override fun formatLockedCount(count: Int): String = String.format(
        context.getString(R.string.str_away_from_unlikely_trigger_data),
        String.format(context.getString(R.string.str_based_on_count_records), context.resources.getInteger(R.integer.trigger_lock_date_range)),
        String.format(context.getString(R.string.str_based_on_count_records),context.resources.getInteger(R.integer.trigger_lock_minimum_records)))

    /**
     * Returns the resource text without inserting count.
     */
    override fun formatRecordsLeft(count: Int): String = context.getString(R.string.str_x_more_d_records)

    internal fun bindUnlikelyTriggers(type: LorraDorType, data: LorraDorData.UnlikelyTriggers) {
        bindChart(data.unlikelyTriggersData)
    }
}
