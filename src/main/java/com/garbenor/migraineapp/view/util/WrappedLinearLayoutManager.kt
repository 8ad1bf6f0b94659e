/*
 * Subclasses LinearLayoutManager with the same constructors, changing only how layout errors
 * surface.
 */
package com.garbenor.migraineapp.view.util

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Used to prevent a RecyclerView crash on IndexOutOfBoundsException during layout.
 */
class WrappedLinearLayoutManager : LinearLayoutManager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    /**
     * Only IndexOutOfBoundsException is caught and printed. That layout pass ends wherever the
     * superclass stopped, with no retry, and any other exception still propagates.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

}
