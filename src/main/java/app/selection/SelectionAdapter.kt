/*
 * Shows a list of selectable items in a RecyclerView, with an optional row that selects or
 * unselects them all, and reports each change to a callback. Each click rebuilds the whole list
 * from new immutable items made with copy, swaps it in with setItems, redraws every row and passes
 * a copy of the list to onSelectionChangeListener. Premium regular items are never changed by row
 * clicks, select all or clearSelection. Tapping one calls onPremiumItemClicked instead. The view
 * holder draws each row as selected, unselected or premium from the item's fields, and draws the
 * select all row from whether every non-premium item is selected.
 */
package app.selection

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import app.ui.binding.ListItemBinding2
import com.garbenor.migraineapp.util.extensions.setBackgroundTint
import com.garbenor.migraineapp.util.extensions.setTint

/**
 * The first callback receives a copy of the full list, select all row included, after each
 * selection change. The second runs when a premium row is tapped.
 */
class SelectionAdapter(
    private val onSelectionChangeListener: (List<SelectionItem>) -> Unit,
    private val onPremiumItemClicked: () -> Unit
) : RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder>() {

    /**
     * The adapter's own backing list, changed only through setItems, so every change also triggers
     * a full redraw.
     */
    private val items: MutableList<SelectionItem> = mutableListOf()

    /**
     * Returns a snapshot copy, so callers and listeners cannot change the adapter's list.
     */
    fun getItems(): List<SelectionItem> {
        return items.toList()
    }

    /**
     * Copies the given elements into the backing list and redraws every row without diffing.
     */
    fun setItems(items: List<SelectionItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * areAllSelected reads the old, unchanged list inside the map, so every non-premium item gets
     * the same value. For example, with A selected, B unselected and premium P, not all are
     * selected, so A and B become selected and P stays as it is.
     */
    private fun toggleSelectAll() {
        val newItems = items.map { item ->
            when (item) {
                is SelectionItem.RegularItem -> {
                    when {
                        item.isPremium -> item
                        else -> item.copy(isSelected = !areAllSelected())
                    }
                }
                else -> item
            }
        }
        setItems(newItems)
    }

    /**
     * Only non-premium regular items count. If there are none, all() on the empty list returns
     * true, so the select all row is drawn as selected.
     */
    private fun areAllSelected(): Boolean {
        return items
            .filterIsInstance<SelectionItem.RegularItem>()
            .filterNot { it.isPremium }
            .all { it.isSelected }
    }

    /**
     * Matches by id and flips the stored item's flag rather than the passed item's flag. A stale
     * item captured by a click listener therefore still toggles from the current state. Every item
     * with that id flips.
     */
    private fun toggleItem(item: SelectionItem.RegularItem) {
        val newItems = items.map { i ->
            when (i) {
                is SelectionItem.RegularItem -> when {
                    i.id == item.id -> i.copy(isSelected = !i.isSelected)
                    else -> i
                }
                else -> i
            }
        }
        setItems(newItems)
    }

    /**
     * Unselects every non-premium item and leaves premium items' flags unchanged. The listener is
     * notified even when nothing changed.
     */
    fun clearSelection() {
        val newItems = items.map { item ->
            when (item) {
                is SelectionItem.RegularItem -> {
                    when {
                        item.isPremium -> item
                        else -> item.copy(isSelected = false)
                    }
                }
                else -> item
            }
        }
        setItems(newItems)
        onSelectionChangeListener(getItems())
    }

    override fun onBindViewHolder(holder: SelectionAdapter.SelectionViewHolder, position: Int) {
        // Each listener captures the item from this bind. Its premium flag decides the branch,
        // while toggleItem uses only its id.
        when (val item = items[position]) {
            is SelectionItem.RegularItem -> {
                holder.bindRegularItem(item)
                holder.itemView.setOnClickListener {
                    when {
                        item.isPremium -> {
                            onPremiumItemClicked()
                        }
                        else -> {
                            toggleItem(item)
                            notifyDataSetChanged()
                            onSelectionChangeListener(getItems())
                        }
                    }
                }
            }
            is SelectionItem.SelectAllItem -> {
                // The select all row's look is computed at bind time from the other rows, which is
                // why each change redraws the full list.
                holder.bindSelectAllItem(item, areAllSelected())
                holder.itemView.setOnClickListener {
                    toggleSelectAll()
                    notifyDataSetChanged()
                    onSelectionChangeListener(getItems())
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val binding = ListItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
        return SelectionViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Both types inflate the same layout in onCreateViewHolder, so the value only keeps separate
     * recycling pools.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SelectionItem.SelectAllItem -> VIEW_TYPE_SELECTION_ALL
            is SelectionItem.RegularItem -> VIEW_TYPE_MEDICATION
        }
    }

    companion object {
        const val VIEW_TYPE_SELECTION_ALL = 0
        const val VIEW_TYPE_MEDICATION = 1
    }

    class SelectionViewHolder(private val binding: ListItemBinding2) :
        RecyclerView.ViewHolder(binding.root) {

        private fun bindSelectedState() {
            binding.checkbox.setImageResource(R.drawable.ic_check_mark)
            binding.checkbox.setTint(null)
            binding.root.setBackgroundResource(R.drawable.shape_circle)
            binding.root.setBackgroundTint(null)
        }

        private fun bindUnselectedState() {
            binding.checkbox.setImageResource(R.drawable.ic_multiple_check_mark)
            binding.checkbox.setTint(R.color.darkGray)
            binding.root.setBackgroundResource(R.drawable.shape_circle_stroke)
            binding.root.setBackgroundTint(R.color.lightestGray)
        }

        /**
         * Premium rows always show the premium badge on a stroked light gray background, whatever
         * their isSelected value.
         */
        fun bindRegularItem(item: SelectionItem.RegularItem) {
            binding.label.text = item.displayName
            binding.icon.backgroundTintList = ColorStateList.valueOf(item.color)
            when {
                item.isPremium -> {
                    binding.checkbox.setTint(null)
                    binding.checkbox.setImageResource(R.drawable.ic_premium)
                    binding.root.setBackgroundResource(R.drawable.shape_circle_stroke)
                    binding.root.setBackgroundTint(R.color.lightestGray)
                }
                else -> {
                    when {
                        item.isSelected -> bindSelectedState()
                        else -> bindUnselectedState()
                    }
                }
            }
        }

        /**
         * The icon is always tinted white. Only the selected state depends on the other rows,
         * passed in as isAllSelected.
         */
        fun bindSelectAllItem(item: SelectionItem.SelectAllItem, isAllSelected: Boolean) {
            binding.label.text = item.displayName
            binding.icon.backgroundTintList = ColorStateList.valueOf(Color.WHITE)
            when {
                isAllSelected -> bindSelectedState()
                else -> bindUnselectedState()
            }
        }
    }
}
