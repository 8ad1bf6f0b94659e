/*
 * Shared helpers for in-app message views. They close the current message through
 * BrazeInAppMessageManager, set frame and tint colors, and bind message button data onto existing
 * button views. The object holds no state beyond its log tag, so its calls don't depend on each
 * other's order.
 */
package app.inapp.view

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.braze.models.inappmessage.MessageButton
import com.braze.support.BrazeLogger
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.support.removeViewFromParent

/**
 * Utility class consolidating repeated in-app message view logic.
 */
public object InAppMessageViewUtils {

    private val TAG = BrazeLogger.getBrazeLogTag(InAppMessageViewUtils::class.java)

    /**
     * A color value of 0 counts as unset.
     */
    private fun Int.toBoolean(): Boolean = this != 0

    public fun dismissOnBack() {
        BrazeLogger.d(TAG, "Back button intercepted by in-app message view, closing in-app message.")
        // close the message on back key pressed
        BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(true)
    }

    public fun setFrameBackgroundColor(view: View, color: Int?) {
        // A null color leaves the current background as it is.
        color?.let { view.setBackgroundColor(it) }
    }

    public fun tintBackground(
        view: View,
        color: Int,
        fallbackColor: Int,
    ) {
        // MULTIPLY blends the chosen color with the existing drawable. For example, color 0
        // selects fallbackColor, and any nonzero color is used as given.
        view.background.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            if (color.toBoolean()) color else fallbackColor,
            BlendModeCompat.MULTIPLY
        )
    }

    public fun updateButtons(
        buttonViews: List<View>,
        defaultView: View?,
        defaultColor: Int,
        buttons: List<MessageButton>?,
    ) {
        // With no button data, the whole button container is detached from its parent instead of
        // hiding each view.
        if (buttons.isNullOrEmpty()) {
            defaultView?.removeViewFromParent()
            return
        }
        // Views map to buttons by index. With three views and two buttons, views 0 and 1 get the
        // button texts if they are Buttons, and view 2 becomes GONE.
        for (i: Int in buttonViews.indices) {
            if (buttons.size <= i) {
                buttonViews[i].visibility = View.GONE
            } else if (buttonViews[i] is Button) {
                (buttonViews[i] as Button).text = buttons[i].text
            }
        }
    }

    /**
     * If there's only one button, give it the whole layout weight.
     */
    public fun fillSingleButtonWidth(
        buttonViews: List<View>,
        inAppMessageButtons: List<MessageButton>?,
    ) {
        if (inAppMessageButtons != null && inAppMessageButtons.size == 1) {
            // A width of 0 with weight 1 makes the view take all the remaining space in its
            // LinearLayout row.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            buttonViews[0].layoutParams = params
        }
    }
}
