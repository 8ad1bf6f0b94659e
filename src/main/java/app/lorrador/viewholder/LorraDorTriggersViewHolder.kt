/*
 * Trigger bar-chart card: bindReport narrows the data to Triggers and passes triggersData to the
 * shared bindChart. The overrides supply the trigger icon and background, the button label, and
 * the texts for no data, one, two, three or more items, and the locked state.
 */
package app.lorrador.viewholder

import app.ui.binding.BarChartCardBinding
import app.resources.R
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.BarChartViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

class LorraDorTriggersViewHolder(binding: BarChartCardBinding) : BarChartViewHolder(binding) {

    override fun bindReport(type: LorraDorType, data: LorraDorData) {
        // Throws ClassCastException if the data is not the Triggers variant.
        bindTriggers(type, data as LorraDorData.Triggers)
    }

    override fun getIconResId(): Int = R.drawable.ic_trigger

    override fun getBackgroundResId(): Int = R.drawable.bg_trigger

    override fun getButtonTextResId(): Int = R.string.str_view_all_triggers

    override fun emptyTextRes(): Int = R.string.str_trigger_no_data

    override fun oneItemTextRes(): Int = R.string.str_trigger_data_one_item

    override fun twoItemsTextRes(): Int = R.string.str_trigger_data_two_items

    override fun threeOrMoreTextRes(): Int = R.string.str_trigger_data_three_or_more_items

    /**
     * The count is ignored, and the locked message is a fixed string.
     */
    override fun formatLockedCount(count: Int): String = context.getString(R.string.str_away_from_trigger_data)

    internal fun bindTriggers(type: LorraDorType, data: LorraDorData.Triggers) {
        bindChart(data.triggersData)
    }
}
