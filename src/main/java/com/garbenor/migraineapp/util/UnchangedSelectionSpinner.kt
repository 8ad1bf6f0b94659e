/*
 * A spinner that calls a separately stored listener on every setSelection(Int) call, even when the
 * position does not change.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatSpinner

class UnchangedSelectionSpinner(context: Context, attrs: AttributeSet?) :
    AppCompatSpinner(context, attrs) {
    private var listener: AdapterView.OnItemSelectedListener? = null

    fun getListener(): AdapterView.OnItemSelectedListener? {
        return listener
    }

    fun setAnyItemSelectedListener(listener: AdapterView.OnItemSelectedListener) {
        this.listener = listener
    }

    fun setListener(listener: AdapterView.OnItemSelectedListener?) {
        this.listener = listener
    }

    /**
     * Notifies after the base selection call, passing this spinner as parent, the selected view,
     * the position and 0 as id.
     */
    override fun setSelection(position: Int) {
        super.setSelection(position)
        if (listener != null) {
            listener!!.onItemSelected(this, this.selectedView, position, 0)
        }
    }
}
