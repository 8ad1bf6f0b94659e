/*
 * Base class for immersive in-app message views. Subclasses supply the frame, header, button
 * container and button views through the abstract properties, and this class styles them. Color
 * and button setters hand the work to InAppMessageViewUtils. The back key is consumed here so that
 * it closes the message. The typeface methods switch text to AsapFont: regular for the body and
 * buttons, bold for the header.
 */
package app.inapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.braze.models.inappmessage.MessageButton
import com.braze.ui.R
import com.braze.ui.inappmessage.views.IInAppMessageImmersiveView
import com.braze.ui.inappmessage.views.InAppMessageBaseView
import com.garbenor.migraineapp.util.AsapFont

public abstract class ImmersiveInAppMessageView public constructor(
    context: Context?,
    attrs: AttributeSet?,
) : InAppMessageBaseView(context, attrs), IInAppMessageImmersiveView {
    public open fun setMessageHeaderText(header: String?) {
        messageHeaderTextView.text = header
    }

    public fun setFrameColor(color: Int?) {
        InAppMessageViewUtils.setFrameBackgroundColor(frameView, color)
    }

    public open fun setMessageCloseButtonColor(color: Int) {
        messageCloseButtonView?.let { closeButtonView ->
            val fallbackColor = context.getColor(R.color.com_braze_inappmessage_button_bg_light)
            InAppMessageViewUtils.tintBackground(closeButtonView, color, fallbackColor)
        }
    }

    public fun setMessageButtons(buttons: List<MessageButton>?) {
        InAppMessageViewUtils.updateButtons(
            buttonViews = messageButtonViews,
            defaultView = messageButtonsView,
            defaultColor = context.resources.getColor(R.color.com_braze_inappmessage_button_bg_light),
            buttons = buttons,
        )
        // This runs after updateButtons so that, when there is exactly one button, the first view
        // is stretched to the full row width.
        InAppMessageViewUtils.fillSingleButtonWidth(
            buttonViews = messageButtonViews,
            inAppMessageButtons = buttons,
        )
    }

    public abstract val frameView: View

    public abstract val messageHeaderTextView: TextView

    public abstract val messageButtonsView: View

    public abstract val messageButtonViews: List<View>

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key, so the base view never handles it. All other keys
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InAppMessageViewUtils.dismissOnBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    public fun applyMessageTypeface() {
        messageTextView?.typeface = AsapFont.REGULAR.typeFace
    }

    public fun applyHeaderTypeface() {
        messageHeaderTextView.typeface = AsapFont.BOLD.typeFace
    }

    public fun applyButtonTypeface() {
        // Only views that are Buttons get the font. Other view types in the list are left
        // unchanged.
        messageButtonViews.filterIsInstance<Button>().forEach { view ->
            view.typeface = AsapFont.REGULAR.typeFace
        }
    }
}
