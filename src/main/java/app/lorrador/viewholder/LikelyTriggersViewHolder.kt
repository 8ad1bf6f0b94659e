/*
 * Likely-triggers report card on a bar chart. It supplies the BarChartViewHolder hooks with its
 * own icon, background, button text and count-specific text resources. Unlike the simpler cards,
 * its locked message is a template. The template is filled with two record counts taken from
 * integer resources. The bound data must be LorraDorData.LikelyTriggers, whose likelyTriggersData
 * feeds bindChart.
 */
package app.lorrador.viewholder

import app.resources.R
import app.ui.binding.BarChartCardBinding
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.BarChartViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

class LikelyTriggersViewHolder(binding: BarChartCardBinding) : BarChartViewHolder(binding) {
   public override fun getIconResId(): Int {
      return R.drawable.ic_report_likely_triggers;
   }

   protected override fun emptyTextRes(): Int {
      return R.string.report_likely_triggers_empty;
   }

   protected override fun oneItemTextRes(): Int {
      return R.string.report_likely_triggers_one_item;
   }

   protected override fun twoItemsTextRes(): Int {
      return R.string.report_likely_triggers_two_items;
   }

   protected override fun threeOrMoreTextRes(): Int {
      return R.string.report_likely_triggers_three_or_more;
   }

   public override fun formatLockedCount(lockedRecordCount: Int): String {
      val pricePackageTwoToThree: String = context.getString(R.string.report_likely_triggers_locked);
      // Both arguments come from resources, not from lockedRecordCount. If the start and end
      // integers were 5 and 10, each would pass through report_records_count in turn. The two
      // results would fill the locked template's placeholders in that order. String.format here
      // uses the default locale.
      val formatArgs: Array<Any> = arrayOf(String.format(context.getString(R.string.report_records_count), context.getResources().getInteger(R.integer.likely_triggers_count_start)), String.format(context.getString(R.string.report_records_count), context.getResources().getInteger(R.integer.likely_triggers_count_end)));
      val lockedText: String = String.format(pricePackageTwoToThree, *formatArgs);
      return lockedText;
   }

   /**
    * Returns the fixed records-left resource text, so every recordsLeft value gives the same
    * string.
    */
   public override fun formatRecordsLeft(recordsLeft: Int): String {
      val recordsLeftText: String = context.getString(R.string.report_likely_triggers_records_left);
      return recordsLeftText;
   }

   public override fun getBackgroundResId(): Int {
      return R.drawable.bg_report_likely_triggers;
   }

   public override fun getButtonTextResId(): Int {
      return R.string.report_likely_triggers_button;
   }

   /**
    * The cast throws ClassCastException if any LorraDorData other than LikelyTriggers reaches
    * this holder.
    */
   override fun bindReport(type: LorraDorType, data: LorraDorData) {
      this.bindLikelyTriggers(type, data as LorraDorData.LikelyTriggers);
   }

   /**
    * Only likelyTriggersData is charted, so nothing else on the data object affects the card.
    */
   internal fun bindLikelyTriggers(type: LorraDorType, data: LorraDorData.LikelyTriggers) {
      this.bindChart(data.likelyTriggersData);
   }
}
