/*
 * Chooses a view factory from the concrete type of each in-app message and delegates view creation
 * to it. Slideup, full, HTML and HTML-full messages go to the library's default factories. Modal
 * messages are split by image style between a custom factory and the default one. Every factory is
 * created lazily, so only the ones a message actually needs are built. A message matching none of
 * the checked types produces no view.
 */
package app.inappmessage

import android.app.Activity
import android.view.View
import com.braze.enums.inappmessage.ImageStyle
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.InAppMessageFull
import com.braze.models.inappmessage.InAppMessageHtml
import com.braze.models.inappmessage.InAppMessageHtmlFull
import com.braze.models.inappmessage.InAppMessageModal
import com.braze.models.inappmessage.InAppMessageSlideup
import com.braze.ui.inappmessage.IInAppMessageViewFactory
import com.braze.ui.inappmessage.factories.DefaultInAppMessageFullViewFactory
import com.braze.ui.inappmessage.factories.DefaultInAppMessageHtmlFullViewFactory
import com.braze.ui.inappmessage.factories.DefaultInAppMessageHtmlViewFactory
import com.braze.ui.inappmessage.factories.DefaultInAppMessageModalViewFactory
import com.braze.ui.inappmessage.factories.DefaultInAppMessageSlideupViewFactory
import com.braze.ui.inappmessage.listeners.DefaultInAppMessageWebViewClientListener
import com.braze.ui.inappmessage.listeners.IInAppMessageWebViewClientListener

class InAppMessageRouter : IInAppMessageViewFactory {


    /**
     * One listener instance is created on first use and passed to both HTML factories.
     */
    private val webViewClientListener: IInAppMessageWebViewClientListener by lazy {
        DefaultInAppMessageWebViewClientListener()
    }
    private val slideUpFactory: IInAppMessageViewFactory by lazy {
        DefaultInAppMessageSlideupViewFactory()
    }
    private val topModalFactory: IInAppMessageViewFactory by lazy {
        HLBrazeModalViewFactory()
    }
    private val graphicModalFactory: IInAppMessageViewFactory by lazy {
        DefaultInAppMessageModalViewFactory()
    }
    private val fullFactory: IInAppMessageViewFactory by lazy {
        DefaultInAppMessageFullViewFactory()
    }
    private val htmlFullFactory: IInAppMessageViewFactory by lazy {
        DefaultInAppMessageHtmlFullViewFactory(webViewClientListener)
    }
    private val htmlFactory: IInAppMessageViewFactory by lazy {
        DefaultInAppMessageHtmlViewFactory(webViewClientListener)
    }
    override fun createInAppMessageView(activity: Activity, iInAppMessage: IInAppMessage): View? {
        var inAppMessageViewFactoryToUse: IInAppMessageViewFactory? = null
        // Checks run in this order and the first matching type decides the factory.
        if (iInAppMessage is InAppMessageSlideup) {
            inAppMessageViewFactoryToUse = slideUpFactory
        } else if (iInAppMessage is InAppMessageModal) {
            // Only modals with the TOP image style use HLBrazeModalViewFactory; any other style,
            // such as GRAPHIC, uses the library's default modal factory.
            inAppMessageViewFactoryToUse = if (iInAppMessage.imageStyle == ImageStyle.TOP) topModalFactory else graphicModalFactory
        } else if (iInAppMessage is InAppMessageFull) {
            inAppMessageViewFactoryToUse = fullFactory
        } else if (iInAppMessage is InAppMessageHtml) {
            inAppMessageViewFactoryToUse = htmlFactory
        } else if (iInAppMessage is InAppMessageHtmlFull) {
            inAppMessageViewFactoryToUse = htmlFullFactory
        }
        // No factory is selected for an unmatched message type, so the method returns null.
        if (inAppMessageViewFactoryToUse != null) {
            return inAppMessageViewFactoryToUse.createInAppMessageView(activity, iInAppMessage)
        }
        return null
    }



    companion object {
        private val TAG = InAppMessageRouter::class.java.simpleName
    }
}
