package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that shows its first lines, ending in an ellipsis, until it is tapped (or toggled), and
 * then shows all of it; a second tap folds it again.
 */
class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    private var expandState = COLLAPSED
    private var expandListener: ExpandListener? = null

    /** Told after a toggle has expanded or collapsed the text. */
    interface ExpandListener {
        fun onTextExpanded(view: ExpandableTextView)
        fun onTextCollapsed(view: ExpandableTextView)
    }

    init {
        ellipsize = TextUtils.TruncateAt.END
        maxLines = COLLAPSED_LINES
        setOnClickListener { toggle() }
    }

    /** COLLAPSED (0) or EXPANDED (1). */
    fun getExpandState(): Int = expandState

    fun toggle() {
        expandState = if (expandState == COLLAPSED) EXPANDED else COLLAPSED
        maxLines = if (expandState == EXPANDED) Int.MAX_VALUE else COLLAPSED_LINES
        if (expandState == EXPANDED) {
            expandListener?.onTextExpanded(this)
        } else {
            expandListener?.onTextCollapsed(this)
        }
    }

    fun setExpandListener(listener: ExpandListener?) {
        expandListener = listener
    }

    /**
     * Sets a new text, folded. When the text fits in the width left after pixelOffset, the fold
     * changes nothing.
     */
    fun updateText(text: CharSequence, type: BufferType, pixelOffset: Int, width: Int) {
        expandState = COLLAPSED
        maxLines = COLLAPSED_LINES
        if (width > pixelOffset) {
            maxWidth = width - pixelOffset
        }
        setText(text, type)
    }

    companion object {
        const val COLLAPSED = 0
        const val EXPANDED = 1
        private const val COLLAPSED_LINES = 4
    }
}
