package app.ui2

import android.view.View
import app.resources.R
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider

class SummaryAdapter : NamedPatientCustomizableAdapter() {
    override fun bindItem(holder: NamedPatientCustomizableAdapter.ItemViewHolder, position: Int) {
        super.bindItem(holder, position)
        // Non-subscribers keep the base binding unchanged.
        if (SubscriptionHandlerProvider.getSubscriptionHandler().isSubscribed()) {
            holder.editIcon.setImageResource(R.drawable.ic_check)
            // Rows whose item is null keep the visibility set by the base binding, though the icon
            // image is already swapped.
            if (getItemAt(position).item != null) {
                // The summary and check icon are shown only for selected rows that are not the
                // "none" choice.
                if (getItemAt(position).isSelected && !getItemAt(position).isNoneItem()) {
                    holder.summarizedText.visibility = View.VISIBLE
                    holder.editIcon.visibility = View.VISIBLE
                    holder.summarizedText.text = getItemAt(position).summarizedText
                } else {
                    holder.summarizedText.visibility = View.GONE
                    holder.editIcon.visibility = View.GONE
                }
            }
        }
    }
}
