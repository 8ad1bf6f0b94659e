/*
 * Shows a list of name and colour pairs, one row each, with the text set from the name and the
 * divider tinted with the colour. `setItems` replaces the whole list and redraws every row.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.LinearViewBinding

class JourneyListAdapter : RecyclerView.Adapter<JourneyListAdapter.ItemViewHolder>() {

    /**
     * `first` is the row label and `second` is a colour int used as the divider tint.
     */
    private val items = mutableListOf<Pair<String, Int>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LinearViewBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    fun setItems(items: List<Pair<String, Int>>) {
        this.items.clear()
        // Copies the elements, so later changes to the caller's list do not reach the adapter
        // until `setItems` is called again.
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position].first, items[position].second)
    }

    class ItemViewHolder(private val binding: LinearViewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(name: String, color: Int) {
            // `valueOf` applies the same tint in every view state.
            binding.dividerView.backgroundTintList = ColorStateList.valueOf(color)
            binding.textView.text = name
        }
    }
}
