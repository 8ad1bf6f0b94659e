/*
 * Gives every settings row a shared bind that sets a background drawable by the row's place in its
 * group. Subclasses call it before binding their own views.
 */
package app.settings.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.settings.items.BackgroundStateItem
import app.settings.items.IndexedItem

abstract class BaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(item: IndexedItem) {
        if (item is BackgroundStateItem) {
            // A group of one row is both first and last, and it gets the first background because
            // isFirst is checked before isLast.
            val backgroundRes =
                if (item.isFirst) R.drawable.item_background_first
                else if (item.isLast) R.drawable.item_background_last
                else R.drawable.item_background_middle
            itemView.setBackgroundResource(backgroundRes)
        }
    }
}
