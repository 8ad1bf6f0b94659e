/*
 * Holds one named series of health log entries with a color, plus an optional legend flag and fill
 * drawable.
 */
package com.garbenor.migraineapp.view.fragment.journey

import android.graphics.drawable.Drawable
import services.migraine.healthlog.BaseLog

data class DataSet(
    val name: String,
    val entries: List<BaseLog>,
    val color: Int,
    val isLegendEnabled: Boolean = false,
    val fillDrawable: Drawable? = null
)
