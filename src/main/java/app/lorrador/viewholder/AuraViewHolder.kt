/*
 * Aura report card on a bar chart. It fills the BarChartViewHolder hooks with aura-specific
 * resources: an icon, a background, button text and a fixed locked message. It also gives four
 * text resources whose names mark the empty, one, two and three-or-more item cases. Bound data is
 * narrowed to LorraDorData.Aura, and only its auraData reaches bindChart.
 */
package app.lorrador.viewholder

import app.resources.R
import app.ui.binding.BarChartCardBinding
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.BarChartViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

class AuraViewHolder(binding: BarChartCardBinding) : BarChartViewHolder(binding) {
   public override fun getIconResId(): Int {
      return R.drawable.ic_report_aura;
   }

   protected override fun emptyTextRes(): Int {
      return R.string.report_aura_empty;
   }

   protected override fun oneItemTextRes(): Int {
      return R.string.report_aura_one_item;
   }

   protected override fun twoItemsTextRes(): Int {
      return R.string.report_aura_two_items;
   }

   protected override fun threeOrMoreTextRes(): Int {
      return R.string.report_aura_three_or_more;
   }

   public override fun getBackgroundResId(): Int {
      return R.drawable.bg_report_aura;
   }

   public override fun getButtonTextResId(): Int {
      return R.string.report_aura_button;
   }

   /**
    * The locked text is the raw resource string, with no value formatted into it.
    */
   public override fun formatLockedCount(lockedRecordCount: Int): String {
      val lockedText: String = context.getString(R.string.report_aura_locked);
      return lockedText;
   }

   /**
    * The cast throws ClassCastException if any LorraDorData other than Aura is bound to this
    * holder.
    */
   override fun bindReport(type: LorraDorType, data: LorraDorData) {
      this.bindAura(type, data as LorraDorData.Aura);
   }

   /**
    * Only auraData is charted; the type argument plays no part in the chart.
    */
   internal fun bindAura(type: LorraDorType, data: LorraDorData.Aura) {
      this.bindChart(data.auraData);
   }
}
