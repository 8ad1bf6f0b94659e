/*
 * Picks a Braze view factory for each in-app message by its concrete model type and hands view
 * creation to it. Slide-up, full, HTML and full-screen HTML messages go to the matching Braze
 * default factories. Modal messages are split by image style: TOP goes to
 * InAppMessageTopModalViewFactory and any other style goes to the default modal factory. Each
 * factory is created lazily on first use and reused for later messages, and the two HTML factories
 * share one web view client listener. A message type that matches no branch yields a null view.
 */
package com.garbenor.migraineapp.view.braze.factories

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

class HLCustomInAppMessageViewFactory : IInAppMessageViewFactory {

    companion object {
        private val TAG = HLCustomInAppMessageViewFactory::class.java.simpleName
    }

    /**
     * Created once on first access and passed to both HTML factories, so they share a single
     * listener instance.
     */
    private val inAppMessageWebViewClientListener by lazy { DefaultInAppMessageWebViewClientListener() }

    private val inAppMessageSlideUpViewFactory by lazy { DefaultInAppMessageSlideupViewFactory() }
    private val inAppMessageTopModalViewFactory by lazy { InAppMessageTopModalViewFactory() }
    private val inAppMessageGraphicModalViewFactory by lazy { DefaultInAppMessageModalViewFactory() }
    private val inAppMessageFullViewFactory by lazy { DefaultInAppMessageFullViewFactory() }
    private val inAppMessageHtmlFullViewFactory by lazy { DefaultInAppMessageHtmlFullViewFactory(getWebViewClientListener()) }
    private val inAppMessageHtmlViewFactory by lazy { DefaultInAppMessageHtmlViewFactory(getWebViewClientListener()) }

    /**
     * These getters only return the lazy fields, so every call after the first yields the same
     * factory instance.
     */
    private fun getFullViewFactory(): IInAppMessageViewFactory {
        return inAppMessageFullViewFactory
    }

    private fun getGraphicModalViewFactory(): IInAppMessageViewFactory {
        return inAppMessageGraphicModalViewFactory
    }

    private fun getHtmlViewFactory(): IInAppMessageViewFactory {
        return inAppMessageHtmlViewFactory
    }

    private fun getHtmlFullViewFactory(): IInAppMessageViewFactory {
        return inAppMessageHtmlFullViewFactory
    }

    private fun getSlideUpViewFactory(): IInAppMessageViewFactory {
        return inAppMessageSlideUpViewFactory
    }

    private fun getTopModalViewFactory(): IInAppMessageViewFactory {
        return inAppMessageTopModalViewFactory
    }

    private fun getWebViewClientListener(): IInAppMessageWebViewClientListener {
        return inAppMessageWebViewClientListener
    }

    /**
     * Returns the chosen factory's view, or null when the message is none of the five handled
     * types. For example, an InAppMessageModal whose imageStyle is TOP gets its view from the
     * top-modal factory.
     */
    override fun createInAppMessageView(activity: Activity, iInAppMessage: IInAppMessage): View? {
        var view: View? = null
        val viewFactory: IInAppMessageViewFactory?
        when (iInAppMessage) {
            is InAppMessageSlideup -> viewFactory = getSlideUpViewFactory()
            is InAppMessageModal -> {
                // Any image style other than TOP falls through to the default modal factory.
                viewFactory = if (iInAppMessage.imageStyle == ImageStyle.TOP) {
                    getTopModalViewFactory()
                } else {
                    getGraphicModalViewFactory()
                }
            }
            is InAppMessageFull -> viewFactory = getFullViewFactory()
            is InAppMessageHtml -> viewFactory = getHtmlViewFactory()
            is InAppMessageHtmlFull -> viewFactory = getHtmlFullViewFactory()
            else -> {
                // The message is built but not logged
                "unhandled message type ${iInAppMessage::class.java.simpleName}"
                // A null factory skips view creation below and makes the method return null.
                viewFactory = null
            }
        }
        if (viewFactory != null) {
            view = viewFactory.createInAppMessageView(activity, iInAppMessage)
        }
        return view
    }
}
