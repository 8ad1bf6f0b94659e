package com.garbenor.migraineapp.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Pain intensity picker of the wizard step: one label per intensity, 0 first. A tap on a label
 * reports its intensity through the listener; the shown selection changes only through
 * setIntensity or clearSelection, so the caller decides when a tapped level applies.
 */
class IntensityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val labels = mutableListOf<TextView>()
    private var onIntensityChanged: ((Int) -> Unit)? = null

    var intensity: Int = -1
        private set

    fun addLabel(label: TextView) {
        val level = labels.size
        labels.add(label)
        label.isSelected = level == intensity
        label.setOnClickListener { onIntensityChanged?.invoke(level) }
    }

    fun setOnIntensityChanged(listener: (Int) -> Unit) {
        onIntensityChanged = listener
    }

    /** A level outside the labels' range clears the selection. */
    fun setIntensity(level: Int) {
        intensity = if (level in labels.indices) level else -1
        labels.forEachIndexed { index, label -> label.isSelected = index == intensity }
    }

    fun clearSelection() {
        setIntensity(-1)
    }
}
