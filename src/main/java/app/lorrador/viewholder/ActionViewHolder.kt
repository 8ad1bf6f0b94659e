/*
 * Wires the premium footer's primary button so a click sends a Skip action to the listener. Any
 * other item type leaves the button untouched, and a null listener makes the click do nothing.
 */
package app.lorrador.viewholder

import app.ui.binding.ButtonImageBinding
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.adapter.lorrador.viewholder.base.LorraDorViewHolder
import lorrador.action.LorraDorAction
import lorrador.action.LorraDorActionListener

class ActionViewHolder(binding: ButtonImageBinding) : LorraDorViewHolder(binding) {

    override fun bind(lorraDorAdapterItem: LorraDorAdapterItem, listener: LorraDorActionListener?) {
        if (lorraDorAdapterItem is LorraDorAdapterItem.PremiumButtonFooterItem) {
            (binding as ButtonImageBinding).primaryButton.setOnClickListener { listener?.onAction(LorraDorAction.Skip) }
        }
    }
}
