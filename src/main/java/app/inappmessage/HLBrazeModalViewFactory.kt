package app.inappmessage

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import app.resources.R
import com.braze.enums.inappmessage.ImageStyle
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.InAppMessageModal
import com.braze.ui.inappmessage.IInAppMessageViewFactory
import com.braze.ui.inappmessage.views.InAppMessageBaseView
import com.bumptech.glide.Glide
import com.garbenor.migraineapp.view.braze.views.HLBrazeInAppMessageModalView

/**
 * Factory for creating a modal in-app message view.
 */
class HLBrazeModalViewFactory : IInAppMessageViewFactory {
    /**
     * Creates an in-app message view corresponding to the in-app message model and ensures that all
     * associated Views are inflated and ready to be manipulated.
     */
    @SuppressLint("InflateParams")
    override fun createInAppMessageView(activity: Activity, inAppMessage: IInAppMessage): HLBrazeInAppMessageModalView {
        // Any type other than InAppMessageModal throws here, and the router only sends modals with
        // the TOP image style.
        val inAppMessageModal = inAppMessage as InAppMessageModal
        // Graphic modals stop after the frame and buttons are set, and get no text, header, icon
        // or immersive setting.
        val graphic = inAppMessageModal.imageStyle == ImageStyle.GRAPHIC
        val modalView: HLBrazeInAppMessageModalView = inflateModalView(activity)
        modalView.display(activity, inAppMessageModal)
        val imageUrl = InAppMessageBaseView.getAppropriateImageUrl(inAppMessageModal)
        // The image is loaded into the view only when a URL is present.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(activity)
                .load(imageUrl)
                .into(modalView.messageImageView!!)
        }

        // Clear the click listener so that clicks on the frame itself do nothing.
        modalView.frameView.setOnClickListener(null)
        modalView.setFrameColor(inAppMessageModal.frameColor)
        modalView.setMessageButtons(inAppMessageModal.messageButtons)
        if (graphic) {
            return modalView
        }

        // Set the body text that appears in the message.
        modalView.setMessage(inAppMessageModal.message.orEmpty())

        // Set the title of the message
        modalView.setMessageHeaderText(inAppMessageModal.header)

        // Calls the helper method to set and display an icon for this message
        modalView.setMessageIcon(
            inAppMessageModal.icon.orEmpty(), inAppMessageModal.iconColor, inAppMessageModal
                .iconBackgroundColor
        )

        // Pass whether the message image was downloaded successfully
        modalView.setImmersive(inAppMessageModal.imageDownloadSuccessful)
        return modalView
    }

    /**
     * Inflates a regular ModalView.
     */
    fun inflateModalView(activity: Activity): HLBrazeInAppMessageModalView {
        // Inflating with no parent means the layout root must itself be
        // HLBrazeInAppMessageModalView, or the cast throws.
        @SuppressLint("InflateParams") val view = activity.layoutInflater.inflate(
            R.layout.braze_modal_view,
            null
        ) as HLBrazeInAppMessageModalView
        return view
    }
}
