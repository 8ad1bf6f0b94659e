package com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import lorrador.action.LorraDorActionListener

/**
 * Base for report list holders: keeps the view binding so subclasses can cast it to their own
 * binding type, and exposes the item view's context for resources.
 */
abstract class LorraDorViewHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root) {

    protected val context: Context
        get() = itemView.context

    abstract fun bind(item: LorraDorAdapterItem, listener: LorraDorActionListener?)
}
