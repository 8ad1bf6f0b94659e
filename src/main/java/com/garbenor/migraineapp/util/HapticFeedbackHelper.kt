/*
 * Extension helpers that play haptic feedback on a view, with keyboard-tap feedback as the
 * default.
 */
package com.garbenor.migraineapp.util

import android.view.HapticFeedbackConstants
import android.view.View

object HapticFeedbackHelper {
    fun View.performDefaultHaptic() {
        haptic()
    }

    fun View.haptic(feedbackConstant: Int = HapticFeedbackConstants.KEYBOARD_TAP) {
        performHapticFeedback(feedbackConstant)
    }
}
