/*
 * A modal in-app message view that answers the immersive base view's hooks with views from its own
 * layout by id. Background colour, close button colour, window insets, directional navigation and
 * immersive mode are all left as no-ops, and no clickable or close view is offered. The button
 * list is rebuilt from two fixed ids on each read, skipping any the layout lacks. display applies
 * the message, header and button typefaces, then caps the scroll area's height from the device
 * height and whether the message has a header.
 */
package com.garbenor.migraineapp.view.braze.views

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.WindowInsetsCompat
import app.inapp.view.ImmersiveInAppMessageView
import app.resources.R
import com.braze.models.inappmessage.IInAppMessageImmersive
import com.google.common.base.Strings
import com.garbenor.migraineapp.util.UiUtils
import com.garbenor.migraineapp.util.maxheightscrollview.widgets.MaxHeightScrollView

class HLBrazeInAppMessageModalView(context: Context?, attrs: AttributeSet?) : ImmersiveInAppMessageView(context, attrs) {

    companion object {}

    override val messageBackgroundObject: Any?
        get() = null

    override val messageButtonViews: List<View>
        get() {
        // Rebuilt on every read; keeps the order button one, button two.
        val result = mutableListOf<View>()
        listOf(R.id.modal_button_one, R.id.modal_button_two).forEach { buttonViewId ->
            findViewById<View>(buttonViewId)?.let {
                // Ids missing from the layout are skipped, so the list may hold zero, one or two
                // views.
                result.add(it)
            }
        }
        return result
    }

    override fun getMessageButtonViews(i: Int): List<View> {
        // i must not exceed the number of buttons found, or subList throws
        // IndexOutOfBoundsException.
        return messageButtonViews.subList(0, i)
    }

    override val frameView: View
        get() = findViewById(R.id.modal_frame)

    /**
     * Always reports insets as not applied and ignores any write.
     */
    override var hasAppliedWindowInsets: Boolean
        get() = false
        set(value) {
            // do nothing
        }

    override val messageButtonsView: View
        get() = findViewById(R.id.modal_buttons)

    override val messageClickableView: View?
        get() = null

    override val messageCloseButtonView: View?
        get() = null

    override val messageHeaderTextView: TextView
        get() = findViewById(R.id.modal_header)

    override val messageIconView: TextView?
        get() = findViewById(R.id.modal_icon)

    override val messageImageView: ImageView
        get() = findViewById(R.id.modal_image)

    override val messageTextView: TextView
        get() = findViewById(R.id.modal_message)

    public override fun setMessageBackgroundColor(i: Int) {
        // do nothing
    }

    override fun applyWindowInsets(insets: WindowInsetsCompat) {
        // do nothing
    }

    public override fun setMessageCloseButtonColor(i: Int) {
        // do nothing
    }

    public override fun setupDirectionalNavigation(i: Int) {
        // do nothing
    }

    @Suppress("unused")
    fun setImmersive(immersive: Boolean) {
        // do nothing
    }

    private fun adjustMaxHeight(activity: Activity, hasHeader: Boolean) {
        val scrView: ScrollView = findViewById(R.id.modal_scroll_view)
        // The cap applies only when the layout uses MaxHeightScrollView; any other ScrollView is
        // left unbounded.
        if (scrView is MaxHeightScrollView) {
            val maxHeight = UiUtils.getDeviceHeightDp(activity)
            // Example: an 800 dp tall device gives 800 - 220 - 70 = 510 dp with a header and 580
            // dp without.
            scrView.maxHeightDp = maxHeight - 220 - if (hasHeader) 70 else 0
        }
    }

    public override fun setMessageHeaderText(text: String?) {
        val headerView = messageHeaderTextView
        // Hidden for null, empty or whitespace-only text.
        headerView.isVisible = !text.isNullOrBlank()
        headerView.text = text
    }

    override fun setMessageIcon(icon: String, iconColor: Int, iconBackgroundColor: Int) {
        // icon is non-null, so this only catches an empty string, which leaves the icon view as it
        // was.
        if (icon.isNullOrEmpty()) {
            return
        }
        // The icon view is made visible before the base class fills it in.
        messageIconView?.isVisible = true
        super.setMessageIcon(icon, iconColor, iconBackgroundColor)
    }

    fun display(activity: Activity, inAppMessage: IInAppMessageImmersive) {
        applyMessageTypeface()
        applyHeaderTypeface()
        applyButtonTypeface()
        // A non-empty header reserves the extra 70 dp in adjustMaxHeight.
        adjustMaxHeight(activity, Strings.isNullOrEmpty(inAppMessage.header).not())
    }
}
