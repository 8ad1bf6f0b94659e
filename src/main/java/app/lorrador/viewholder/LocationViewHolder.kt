/*
 * Location report card on a bar chart. It gives the BarChartViewHolder hooks a location icon, a
 * background and button text. It also gives a fixed locked message and four text resources named
 * for the empty, one, two and three-or-more cases. Binding narrows the data to
 * LorraDorData.Location and charts its locationData.
 */
package app.lorrador.viewholder

import app.resources.R
import app.ui.binding.BarChartCardBinding
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.BarChartViewHolder
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType

class LocationViewHolder(binding: BarChartCardBinding) : BarChartViewHolder(binding) {
   public override fun getIconResId(): Int {
      return R.drawable.ic_report_location;
   }

   protected override fun emptyTextRes(): Int {
      return R.string.report_location_empty;
   }

   protected override fun oneItemTextRes(): Int {
      return R.string.report_location_one_item;
   }

   protected override fun twoItemsTextRes(): Int {
      return R.string.report_location_two_items;
   }

   protected override fun threeOrMoreTextRes(): Int {
      return R.string.report_location_three_or_more;
   }

   public override fun getBackgroundResId(): Int {
      return R.drawable.bg_report_location;
   }

   public override fun getButtonTextResId(): Int {
      return R.string.report_location_button;
   }

   /**
    * The locked text is read straight from resources and does not vary with lockedRecordCount.
    */
   public override fun formatLockedCount(lockedRecordCount: Int): String {
      val lockedText: String = context.getString(R.string.report_location_locked);
      return lockedText;
   }

   /**
    * The cast throws ClassCastException if any LorraDorData other than Location reaches this
    * holder.
    */
   override fun bindReport(type: LorraDorType, data: LorraDorData) {
      this.bindLocation(type, data as LorraDorData.Location);
   }

   /**
    * Only locationData reaches bindChart.
    */
   internal fun bindLocation(type: LorraDorType, data: LorraDorData.Location) {
      this.bindChart(data.locationData);
   }
}
