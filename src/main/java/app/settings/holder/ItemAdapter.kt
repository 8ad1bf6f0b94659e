/*
 * Shows settings rows in a RecyclerView from a list of IndexedItem values. getItemViewType maps
 * each item's class to one of the companion view-type constants, onCreateViewHolder inflates the
 * binding and holder for that constant, and onBindViewHolder hands the item to the holder through
 * bindHolder. DiffCallback decides list updates: items are matched by their index field, and each
 * type compares only its own display fields. findPositionByTitle searches the current list for a
 * group caption.
 */
package app.settings.holder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.FlowButtonsBinding
import app.ui.binding.FrameCaptionBinding
import app.ui.binding.FrameIconTextBinding
import app.ui.binding.FrameTextBinding
import app.ui.binding.FrameTitleBinding
import app.ui.binding.SwitchRowBinding

import app.settings.items.IndexedItem
import app.settings.items.SettingsBannerItem
import app.settings.items.SettingsClickableTextItem
import app.settings.items.SettingsGroup
import app.settings.items.SettingsHealthAppItem
import app.settings.items.SettingsItem
import app.settings.items.SettingsValue
import app.settings.items.TextItem

class ItemAdapter : ListAdapter<IndexedItem, BaseItemViewHolder>(DiffCallback()) {

    /**
     * Returns the matched group's index field rather than its place in currentList, so it is only
     * a valid adapter position while indices equal list positions. The first group with an equal
     * title wins, and no match gives RecyclerView.NO_POSITION.
     */
    fun findPositionByTitle(title: String): Int = currentList.find {
        it is SettingsGroup && it.title == title
    }?.index ?: RecyclerView.NO_POSITION

    fun bindHolder(holder: BaseItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Each constant returned by getItemViewType needs a branch here, because a new constant
     * without one reaches the else branch and throws at inflation time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_CAPTION -> {
                CaptionViewHolder(FrameCaptionBinding.inflate(layoutInflater, parent, false))
            }

            VIEW_TYPE_SETTING -> {
                SettingViewHolder(SwitchRowBinding.inflate(layoutInflater, parent, false))
            }

            VIEW_TYPE_TEXT -> {
                TextViewHolder(FrameTextBinding.inflate(layoutInflater, parent, false))
            }

            VIEW_TYPE_HEALTH_APP_INTEGRATION -> {
                HealthAppIntegrationViewHolder(
                    FlowButtonsBinding.inflate(
                        layoutInflater,
                        parent,
                        false,
                    )
                )
            }
            VIEW_TYPE_CLICKABLE_TEXT -> {
                HighlightTextViewHolder(FrameTitleBinding.inflate(layoutInflater, parent, false))
            }
            VIEW_TYPE_BANNER -> {
                ImageTextViewHolder(FrameIconTextBinding.inflate(layoutInflater, parent, false))
            }

            else -> {
                throw IllegalArgumentException("Unsupported viewType = $viewType!")
            }
        }
    }

    /**
     * The id is the position itself, so an id follows the row slot rather than the item that sits
     * in it.
     */
    override fun getItemId(position: Int) = position.toLong()

    /**
     * An item of any class not listed throws, so a new item type must be added here, in
     * onCreateViewHolder and in DiffCallback.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is SettingsGroup -> VIEW_TYPE_CAPTION
            is SettingsItem -> VIEW_TYPE_SETTING
            is TextItem -> VIEW_TYPE_TEXT
            is SettingsHealthAppItem -> VIEW_TYPE_HEALTH_APP_INTEGRATION
            is SettingsClickableTextItem -> VIEW_TYPE_CLICKABLE_TEXT
            is SettingsBannerItem -> VIEW_TYPE_BANNER
            else -> throw IllegalArgumentException("Not supported")
        }
    }


    override fun onBindViewHolder(holder: BaseItemViewHolder, position: Int) = bindHolder(holder, position)


    class DiffCallback : DiffUtil.ItemCallback<IndexedItem>() {
        // Identity rests on index alone, so a group replaced by a text item at the same index
        // counts as the same item; areContentsTheSame then returns false because the new item
        // fails the type check, and the row is rebound.
        override fun areItemsTheSame(oldItem: IndexedItem, newItem: IndexedItem): Boolean =
            oldItem.index == newItem.index

        override fun areContentsTheSame(oldItem: IndexedItem, newItem: IndexedItem): Boolean = when {
            oldItem is SettingsGroup -> {
                newItem is SettingsGroup && oldItem.title == newItem.title
            }

            // Every field the row shows must be compared here, otherwise a change to it, such as a
            // new hint, produces no rebind.
            oldItem is SettingsItem -> {
                newItem is SettingsItem &&
                        oldItem.title == newItem.title &&
                        oldItem.hint == newItem.hint &&
                        oldItem.isEnabled == newItem.isEnabled &&
                        oldItem.hasSeparator == newItem.hasSeparator &&
                        oldItem.isFirst == newItem.isFirst && oldItem.isLast == newItem.isLast &&
                        oldItem.settingsValue sameStatus newItem.settingsValue
            }

            oldItem is TextItem -> {
                newItem is TextItem && oldItem.text == newItem.text
            }

            oldItem is SettingsHealthAppItem -> {
                newItem is SettingsHealthAppItem &&
                        oldItem.iconRes == newItem.iconRes &&
                        oldItem.titleRes == newItem.titleRes &&
                        oldItem.status == newItem.status &&
                        oldItem.lastSyncedDate == newItem.lastSyncedDate
            }

            oldItem is SettingsClickableTextItem -> {
                newItem is SettingsClickableTextItem && oldItem.text == newItem.text
            }


            oldItem is SettingsBannerItem -> {
                newItem is SettingsBannerItem && oldItem.text == newItem.text && oldItem.iconRes == newItem.iconRes
            }

            else -> {
                // An old item of an unlisted type throws during diffing rather than being treated
                // as changed.
                throw IllegalArgumentException("Not supported")
            }
        }

        // Only the value's kind and, where present, its value decide equality. Two
        // ExternalScreenValue instances always match, so a change inside one never refreshes the
        // row, while BooleanValue(true) against BooleanValue(false) does.
        private infix fun SettingsValue.sameStatus(other: SettingsValue): Boolean = when (this) {
            is SettingsValue.BooleanValue -> {
                other is SettingsValue.BooleanValue && value == other.value
            }

            is SettingsValue.ExternalScreenValue -> {
                other is SettingsValue.ExternalScreenValue
            }

            is SettingsValue.StringValue -> {
                other is SettingsValue.StringValue && value == other.value
            }
        }
    }

    companion object {
        /**
         * The values only need to be distinct from each other; ListAdapter uses them solely to
         * pick a holder type.
         */
        private const val VIEW_TYPE_CAPTION = 1
        private const val VIEW_TYPE_SETTING = 2
        private const val VIEW_TYPE_TEXT = 3
        private const val VIEW_TYPE_HEALTH_APP_INTEGRATION = 4
        private const val VIEW_TYPE_CLICKABLE_TEXT = 5
        private const val VIEW_TYPE_BANNER = 6
    }
}
