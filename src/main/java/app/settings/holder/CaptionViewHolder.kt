package app.settings.holder

import app.settings.items.IndexedItem
import app.settings.items.SettingsGroup
import app.ui.binding.FrameCaptionBinding

/** The caption row of a settings group: shows the group's title. */
class CaptionViewHolder(private val binding: FrameCaptionBinding) : BaseItemViewHolder(binding.root) {

    override fun bind(item: IndexedItem) {
        super.bind(item)
        if (item is SettingsGroup) {
            binding.captionText.text = item.title
        }
    }
}
