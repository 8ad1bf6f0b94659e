/*
 * Binds a SettingsItem into a row with a title, an optional hint and one trailing control chosen
 * by the value type: a switch, a text value or an external-screen icon. A tap on the row goes to
 * the container, which either flips the switch or calls onAction. A disabled item dims the row to
 * 0.3 alpha and drops the container's listener. The separator and the extra title spacing follow
 * one rule: they appear only when hasSeparator is set and the row is not last.
 */
package app.settings.holder

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.resources.R
import app.settings.items.IndexedItem
import app.settings.items.SettingsItem
import app.settings.items.SettingsValue
import app.ui.binding.SwitchRowBinding

class SettingViewHolder(private val binding: SwitchRowBinding) : BaseItemViewHolder(binding.root) {

    override fun bind(item: IndexedItem) {
        super.bind(item)
        if (item is SettingsItem) {
            binding.value.text = item.title

            if (item.hint != null) {
                binding.hint.apply {
                    visibility = View.VISIBLE
                    text = item.hint
                }
            } else {
                binding.hint.visibility = View.GONE
            }

            // Title spacing depends on whether the separator is shown
            (binding.value.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                layoutParams.bottomMargin = if (item.hasSeparator && !item.isLast) {
                    // A middle row with hasSeparator gets the separator spacing. A last row falls
                    // back to the plain spacing even with hasSeparator, to match its hidden
                    // separator.
                    itemView.resources.getDimensionPixelSize(R.dimen.setting_title_spacing_with_separator)
                } else {
                    itemView.resources.getDimensionPixelSize(R.dimen.setting_title_spacing)
                }
                binding.value.layoutParams = layoutParams
            }

            // Each branch sets the visibility of all three trailing views, so a recycled row shows
            // only the control for its current value type.
            when (val settingsValue = item.settingsValue) {
                is SettingsValue.BooleanValue -> {
                    binding.imgExternal.visibility = View.GONE
                    binding.settingSwitch.visibility = View.VISIBLE
                    binding.settingTextValue.visibility = View.GONE

                    // The old listener is removed before setting isChecked. Otherwise restoring
                    // the bound value on a recycled row would report a change through the previous
                    // item's onChanged.
                    binding.settingSwitch.setOnCheckedChangeListener(null)
                    binding.settingSwitch.isChecked = settingsValue.value
                    binding.settingSwitch.setOnCheckedChangeListener { _, isChecked ->
                        settingsValue.onChanged(isChecked)
                    }

                    // Flipping the switch fires the listener above, so a tap on the row also
                    // reaches onChanged.
                    binding.container.setOnClickListener {
                        binding.settingSwitch.isChecked = !binding.settingSwitch.isChecked
                    }
                }

                is SettingsValue.ExternalScreenValue -> {
                    binding.settingSwitch.visibility = View.GONE
                    binding.settingTextValue.visibility = View.GONE
                    binding.imgExternal.visibility = View.VISIBLE

                    binding.container.setOnClickListener {
                        settingsValue.onAction()
                    }
                }

                is SettingsValue.StringValue -> {
                    binding.settingSwitch.visibility = View.GONE
                    binding.settingTextValue.visibility = View.VISIBLE
                    binding.imgExternal.visibility = View.GONE
                    binding.settingTextValue.text = settingsValue.value

                    binding.container.setOnClickListener {
                        settingsValue.onAction()
                    }
                }
            }

            binding.separator.visibility = if (item.hasSeparator && !item.isLast) View.VISIBLE else View.GONE

            if (item.isEnabled) {
                binding.value.alpha = 1f
                binding.hint.alpha = 1f
                binding.settingSwitch.alpha = 1f
                binding.settingTextValue.alpha = 1f
                binding.imgExternal.alpha = 1f
                binding.settingSwitch.isEnabled = true
            } else {
                // This must run after the when block, which always sets a container listener,
                // because clearing it here is what makes a disabled row ignore taps. The switch
                // keeps its change listener, but isEnabled false stops the user from toggling it.
                binding.container.setOnClickListener(null)
                binding.value.alpha = 0.3f
                binding.hint.alpha = 0.3f
                binding.settingSwitch.alpha = 0.3f
                binding.settingTextValue.alpha = 0.3f
                binding.imgExternal.alpha = 0.3f
                binding.settingSwitch.isEnabled = false
            }

            // This styles the container, not itemView as the base class does. A group of one row
            // gets the first background because isFirst is checked first.
            val backgroundRes =
                if (item.isFirst) { R.drawable.setting_background_first } else if (item.isLast) { R.drawable.setting_background_last } else {        R.drawable.setting_background_middle }

            binding.container.setBackgroundResource(backgroundRes)
        }
    }
}
