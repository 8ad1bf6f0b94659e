package ui.clicks

import android.view.View

/** Registers a click listener wrapped in [DoubleTapSafeClickListener] to prevent duplicate callbacks. */
@JvmOverloads
fun View.setDoubleTapSafeOnClickListener(intervalMillis: Long = 1500, clickListener: View.OnClickListener) {
    // Replaces any listener already set on this view; the interval defaults to 1500 ms.
    setOnClickListener(DoubleTapSafeClickListener(clickListener, intervalMillis))
}

/** Posts a block to the view's message queue, running on the UI thread. */
fun <T : View> T.postApply(action: T.() -> Unit) {
    post {
        action()
    }
}
