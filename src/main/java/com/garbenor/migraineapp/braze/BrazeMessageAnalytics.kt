/*
 * Builds the type and title attributes logged for Braze in-app messages, fires ad click and
 * impression tracking requests from a message's extras, and queues locally built slideup messages
 * with Braze's in-app message manager. getAnalyticsAttributes relies on two private helpers that
 * switch on the concrete message class. Each tracking call reads one extras key and passes that
 * URL through UrlLauncher placeholder replacement before sending a GET request. showSlideupMessage
 * needs the application context to resolve its colours.
 */
package com.garbenor.migraineapp.braze

import android.net.Uri
import androidx.core.content.ContextCompat
import app.resources.R
import com.braze.enums.inappmessage.ClickAction
import com.braze.enums.inappmessage.DismissType
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.InAppMessageBase
import com.braze.models.inappmessage.InAppMessageFull
import com.braze.models.inappmessage.InAppMessageHtmlFull
import com.braze.models.inappmessage.InAppMessageModal
import com.braze.models.inappmessage.InAppMessageSlideup
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.UrlLauncher

/**
 * Helpers for Braze in-app messages: analytics attributes, ad tracking requests
 * and locally built slideup messages.
 */
object BrazeMessageAnalytics {

    @JvmStatic
    fun getAnalyticsAttributes(message: IInAppMessage?): Map<String, String> {
        // A null message yields an empty map rather than one with blank values.
        if (message == null) return emptyMap()

        val type = getInAppMessageType(message)
        val title = getInAppMessageTitle(message)

        val logAttributes = HashMap<String, String>()
        // Message classes without a mapping still produce both keys, set to empty strings; for
        // example, a modal with header "Tip" gives type "modal-view" and title "Tip".
        logAttributes["type"] = type ?: ""
        logAttributes["title"] = title ?: ""
        return logAttributes
    }

    @JvmStatic
    private fun getInAppMessageType(message: IInAppMessage): String? {
        return when (message) {
            is InAppMessageSlideup -> "slideup"
            is InAppMessageModal -> "modal-view"
            is InAppMessageFull -> "full-view"
            is InAppMessageHtmlFull -> "html"
            else -> null
        }
    }

    @JvmStatic
    private fun getInAppMessageTitle(message: IInAppMessage): String? {
        // Slideup and full-screen HTML messages have no header, so their body text serves as the
        // title, while modal and full messages use their header.
        return if (message is InAppMessageSlideup || message is InAppMessageHtmlFull) {
            (message as InAppMessageBase).message
        } else if (message is InAppMessageModal) {
            message.header
        } else if (message is InAppMessageFull) {
            message.header
        } else {
            null
        }
    }

    @JvmStatic
    fun logAdClickTrackingIfNeeded(message: IInAppMessage?) {
        // Nothing is sent when extras are null or empty; if extras exist but lack the
        // AdClickTrackingUrl key, the null URL is still handed to replacePlaceholders.
        if (message != null && message.extras != null && !message.extras.isEmpty()) {
            val url = message.extras["AdClickTrackingUrl"] as String?
            UrlLauncher.sendGetRequest(UrlLauncher.replacePlaceholders(url))
        }
    }

    @JvmStatic
    fun logAdImpressionTrackingIfNeeded(message: IInAppMessage?) {
        if (message != null && message.extras != null && !message.extras.isEmpty()) {
            val url = message.extras["AdImpressionTrackingUrl"] as String?
            UrlLauncher.sendGetRequest(UrlLauncher.replacePlaceholders(url))
        }
    }

    @JvmStatic
    fun showSlideupMessage(message: String?, imageUrl: String?, targetLink: String?) {
        val inAppMessageSlideup = InAppMessageSlideup()
        inAppMessageSlideup.message = message
        // MANUAL keeps the slideup on screen until the user dismisses it.
        inAppMessageSlideup.dismissType = DismissType.MANUAL
        inAppMessageSlideup.localImageUrl = imageUrl
        inAppMessageSlideup.setClickBehavior(ClickAction.URI, Uri.parse(targetLink))
        // getAppContext() must return non-null here, or the !! throws before the message is
        // queued.
        inAppMessageSlideup.backgroundColor = ContextCompat.getColor(MainApplication.getAppContext()!!, R.color.slideupBackground)
        inAppMessageSlideup.chevronColor = ContextCompat.getColor(MainApplication.getAppContext()!!, R.color.slideupForeground)
        inAppMessageSlideup.messageTextColor = ContextCompat.getColor(MainApplication.getAppContext()!!, R.color.slideupForeground)
        BrazeInAppMessageManager.getInstance().addInAppMessage(inAppMessageSlideup)
    }
}
