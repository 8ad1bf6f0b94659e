/*
 * Binds a TextItem's text into the row's text view after the base holder's own binding.
 */
package app.settings.holder

import app.settings.items.IndexedItem
import app.settings.items.TextItem
import app.ui.binding.FrameTextBinding

/** A plain text row of the settings list. */
class TextViewHolder(private val binding: FrameTextBinding) : BaseItemViewHolder(binding.root) {

    override fun bind(item: IndexedItem) {
        super.bind(item)
        // Items of other types leave the text view unchanged.
        if (item is TextItem) {
            binding.textView.text = item.text
        }
    }
}
