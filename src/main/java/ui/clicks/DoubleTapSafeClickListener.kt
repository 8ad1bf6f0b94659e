package ui.clicks

import android.view.View

/**
 * OnClickListener that guards against rapid double-taps by enforcing a minimum interval between clicks.
 */
class DoubleTapSafeClickListener(
    private val origin: View.OnClickListener,
    private val intervalMillis: Long = 1500,
) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(view: View?) {
        // lastClickTime starts at 0, so the first tap always passes; a tap exactly intervalMillis
        // later is dropped.
        val elapsed = System.currentTimeMillis() - lastClickTime
        if (elapsed > intervalMillis) {
            lastClickTime = System.currentTimeMillis()
            origin.onClick(view)
        }
    }
}
