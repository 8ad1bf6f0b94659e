/*
 * Extends the customizable patient list so that, for subscribed users, selected rows show a check
 * icon and their summarized text.
 */
package app.ui2

import android.view.View
import app.resources.R
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider

class SummaryAdapter : NamedPatientCustomizableAdapter() {
    override fun bindItem(holder: NamedPatientCustomizableAdapter.ItemViewHolder, position: Int) {
        super.bindItem(holder, position)
        if (SubscriptionHandlerProvider.subscriptionHandler.isSubscribed()) {
            holder.actionView.setImageResource(R.drawable.ic_check)
            // Rows without an item keep the base binding; selected rows other than the none entry
            // show the summary, and all others hide both the summary and the icon.
            if (getItemAt(position).item != null) {
                if (getItemAt(position).isSelected && !getItemAt(position).isNoneItem()) {
                    holder.summaryView.visibility = View.VISIBLE
                    holder.actionView.visibility = View.VISIBLE
                    holder.summaryView.text = getItemAt(position).summarizedText
                } else {
                    holder.summaryView.visibility = View.GONE
                    holder.actionView.visibility = View.GONE
                }
            }
        }
    }
}
