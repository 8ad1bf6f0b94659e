/*
 * Binds a SettingsBannerItem into an icon-and-text row after the base class sets the position
 * background. Other item types get only that background.
 */
package app.settings.holder

import app.settings.items.IndexedItem
import app.settings.items.SettingsBannerItem
import app.ui.binding.FrameIconTextBinding

class ImageTextViewHolder(private val binding: FrameIconTextBinding) : BaseItemViewHolder(binding.root) {

    override fun bind(item: IndexedItem) {
        super.bind(item)
        if (item is SettingsBannerItem) {
            binding.iconImage.setImageResource(item.iconRes)
            binding.textView.text = item.text
        }
    }
}
