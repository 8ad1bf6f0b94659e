/*
 * Gives each item of a grid RecyclerView offsets so that there is spacing between columns and
 * rows, and also around the outer border when includeEdge is set. The two spacing resources are
 * turned into pixels once, on first use. A null resource id leaves that axis's offsets unset. The
 * column comes from the adapter position.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
        private val context: Context,
        private val spanCount: Int,
        private val horizontalSpacingRes: Int?,
        private val verticalSpacingRes: Int?,
        private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

    private val horizontalSpacing by lazy {
        horizontalSpacingRes?.let {
            context.resources.getDimensionPixelSize(it)
        }
    }

    private val verticalSpacing by lazy {
        verticalSpacingRes?.let {
            context.resources.getDimensionPixelSize(it)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // This assumes each item fills one span, in order; for example, with spanCount 3, position
        // 7 is in column 1.
        val column = position % spanCount

        this.horizontalSpacing?.let {
            if (includeEdge) {
                // Example with spacing 12 and 3 spans: columns 0, 1 and 2 get left/right offsets
                // of 12/4, 8/8 and 4/12. Neighbours' offsets add up to 12, and every cell has the
                // same width.
                outRect.left = it - column * it / spanCount
                outRect.right = (column + 1) * it / spanCount
            } else {
                // Without edges, the same numbers give 0/8, 4/4 and 8/0, so the outer sides get no
                // space and each gap is still 12.
                outRect.left = column * it / spanCount
                outRect.right = it - (column + 1) * it / spanCount
            }
        }

        this.verticalSpacing?.let {
            if (includeEdge) {
                // With edges, the first row gets top space and every item gets bottom space.
                // Without edges, only the rows after the first get top space.
                if (position < spanCount) {
                    outRect.top = it
                }
                outRect.bottom = it
            } else {
                if (position >= spanCount) {
                    outRect.top = it
                }
            }
        }
    }
}
