/*
 * Feeds report, time-selection and premium-footer items to a RecyclerView, turning each item's
 * ViewType into an Int view type and back when holders are created. Holders come from
 * ViewHolderFactory and are bound with the adapter itself as their listener, so their actions pass
 * through onAction to whichever listener was set last.
 */
package com.garbenor.migraineapp.view.adapter.lorrador

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LorraDorViewHolder
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.ViewHolderFactory
import lorrador.action.LorraDorAction
import lorrador.action.LorraDorActionListener

class LorraDorAdapter : ListAdapter<LorraDorAdapterItem, LorraDorViewHolder>(DiffCallback()),
    LorraDorActionListener {

    /**
     * Null until setListener is called; any action raised while it is null is dropped.
     */
    private var listener: LorraDorActionListener? = null

    fun bindItem(viewHolder: LorraDorViewHolder, position: Int) {
        // Passes the adapter rather than the outer listener, so bound holders keep working after
        // setListener swaps or clears it.
        viewHolder.bind(getItem(position), this)
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType.index
    }

    override fun onAction(action: LorraDorAction) {
        listener?.onAction(action)
    }

    override fun onBindViewHolder(holder: LorraDorViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LorraDorViewHolder {
        return ViewHolderFactory.createViewHolder(
            context = parent.context,
            parent = parent,
            viewType = LorraDorAdapterItem.ViewType.entries.firstOrNull { viewType == it.index }
                ?: LorraDorAdapterItem.ViewType.TIME_SELECTION_HEADER
        )
    }

    fun setListener(listener: LorraDorActionListener?) {
        this.listener = listener
    }

    private class DiffCallback : DiffUtil.ItemCallback<LorraDorAdapterItem>() {
        override fun areItemsTheSame(oldItem: LorraDorAdapterItem, newItem: LorraDorAdapterItem): Boolean {
            // Items match by view type alone, so a new report of the same type is diffed as a
            // changed row rather than a new one.
            return oldItem.viewType == newItem.viewType
        }

        override fun areContentsTheSame(oldItem: LorraDorAdapterItem, newItem: LorraDorAdapterItem): Boolean {
            return when (oldItem) {
                is LorraDorAdapterItem.ReportItem -> {
                    newItem is LorraDorAdapterItem.ReportItem && oldItem.data == newItem.data
                }
                is LorraDorAdapterItem.TimeSelectionItem -> {
                    newItem is LorraDorAdapterItem.TimeSelectionItem && oldItem.data == newItem.data
                }
                is LorraDorAdapterItem.PremiumButtonFooterItem -> true
            }
        }
    }
}
