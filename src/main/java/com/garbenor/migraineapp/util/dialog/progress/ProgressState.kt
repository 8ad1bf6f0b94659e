/*
 * Immutable content for the progress dialog; the defaults give an indeterminate indicator with an
 * empty message.
 */
package com.garbenor.migraineapp.util.dialog.progress

data class ProgressState(
    val message: String = "",
    val progress: Int = 0,
    val max: Int = 100,
    val indeterminate: Boolean = true
)
