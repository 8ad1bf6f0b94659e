/*
 * Adds fixed spacing between items of a RecyclerView that uses a LinearLayoutManager, optionally
 * also before the first item and after each item.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(
    private val context: Context,
    @DimenRes private val spacingResId: Int,
    private val includeEdges: Boolean,
) : RecyclerView.ItemDecoration() {

    /**
     * The pixel size is resolved once, on the first offset request.
     */
    private val spacingPx: Int by lazy { context.resources.getDimensionPixelSize(spacingResId) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Other layout managers get no spacing.
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        val position = parent.getChildAdapterPosition(view)
        val orientation = layoutManager.orientation
        when (orientation) {
            LinearLayoutManager.HORIZONTAL -> {
                if (includeEdges) {
                    // Example with includeEdges and 8px spacing: item 0 gets left 8 and right 8,
                    // and each later item gets right 8, giving even 8px gaps and edges.
                    outRect.left = if (position == 0) spacingPx else 0
                    outRect.right = spacingPx
                } else {
                    // Without edges, only items after the first get a leading gap.
                    outRect.left = if (position != 0) spacingPx else 0
                }
            }
            LinearLayoutManager.VERTICAL -> {
                if (includeEdges) {
                    outRect.top = if (position == 0) spacingPx else 0
                    outRect.bottom = spacingPx
                } else {
                    outRect.top = if (position != 0) spacingPx else 0
                }
            }
        }
    }
}
