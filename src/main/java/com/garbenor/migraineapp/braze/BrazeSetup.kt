/*
 * Wires the Braze SDK into the application at startup: it registers Braze's activity lifecycle
 * callbacks, routes in-app message views through InAppMessageRouter, and installs a listener that
 * decides whether each message is shown and reports its display, dismissal and clicks to
 * analytics. Around a shown message, the listener notifies the current screen through
 * SyncListener, and it remembers the last shown message for ad click tracking. BrazeManager is
 * initialized and given the default image loader only after the in-app message manager is
 * configured.
 */
package com.garbenor.migraineapp.braze

import analytics.Analytics
import android.app.Application
import android.view.View
import com.braze.BrazeActivityLifecycleCallbackListener
import com.braze.images.DefaultBrazeImageLoader
import com.braze.enums.inappmessage.ClickAction
import com.braze.models.inappmessage.IInAppMessage
import com.braze.models.inappmessage.MessageButton
import com.braze.ui.inappmessage.BrazeInAppMessageManager
import com.braze.ui.inappmessage.InAppMessageOperation
import com.braze.ui.inappmessage.listeners.IInAppMessageManagerListener
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.util.SyncListener
import com.garbenor.migraineapp.view.activity.reactNative.AchievementActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import app.inappmessage.InAppMessageRouter
import resources.R
import services.common.LoginRequirement
import migraine.wizard.MigraineWizard

fun brazeInit(app: Application) {
    app.registerActivityLifecycleCallbacks(BrazeActivityLifecycleCallbackListener())
    BrazeInAppMessageManager.getInstance().setCustomInAppMessageViewFactory(InAppMessageRouter())
    BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(object : IInAppMessageManagerListener {
        // Set only when a message is actually displayed; button clicks report ad tracking against
        // this message rather than the one passed to the click callback.
        private var lastMessage: IInAppMessage? = null

        override fun beforeInAppMessageDisplayed(iInAppMessage: IInAppMessage): InAppMessageOperation {
            // Messages are discarded, not deferred, while the migraine wizard runs or any login is
            // still required.
            return if (MigraineWizard.getWizard().isRunning() || MigraineServiceFactory.migraineService.currentLoginRequirement() != LoginRequirement.NONE) {
                InAppMessageOperation.DISCARD
            } else if (MainApplication.currentActivity() is AchievementActivity && Regex("screen=AchievementScreen").containsMatchIn("${iInAppMessage.uri}")) {
                return InAppMessageOperation.DISCARD
            } else {
                // Sends onSyncFinished to the current screen before the message appears;
                // afterInAppMessageViewClosed sends the matching onSyncStarted.
                if (MainApplication.currentActivity() is SyncListener) {
                    (MainApplication.currentActivity() as SyncListener).onSyncFinished()
                }
                this.lastMessage = iInAppMessage

                BrazeMessageAnalytics.logAdImpressionTrackingIfNeeded(iInAppMessage)

                Analytics.sendEventToAnalytics(app.applicationContext, "inapp-message-viewed", BrazeMessageAnalytics.getAnalyticsAttributes(iInAppMessage))
                InAppMessageOperation.DISPLAY_NOW
            }
        }

        override fun beforeInAppMessageViewOpened(inAppMessageView: View, inAppMessage: IInAppMessage) {
        }

        override fun afterInAppMessageViewOpened(inAppMessageView: View, inAppMessage: IInAppMessage) {
        }

        override fun onInAppMessageDismissed(iInAppMessage: IInAppMessage) {
            Analytics.sendEventToAnalytics(app.applicationContext, "inapp-message-dismiss", BrazeMessageAnalytics.getAnalyticsAttributes(iInAppMessage))
        }

        override fun beforeInAppMessageViewClosed(inAppMessageView: View, inAppMessage: IInAppMessage) {
        }

        // Pairs with the onSyncFinished call made when the message was allowed to display.
        override fun afterInAppMessageViewClosed(inAppMessage: IInAppMessage) {
            (MainApplication.currentActivity() as? SyncListener)?.onSyncStarted()
        }

        // Returns true, meaning handled, only when the message has a uri; without one the SDK's
        // own click handling runs, and the analytics event is sent in both cases.
        override fun onInAppMessageClicked(inAppMessage: IInAppMessage): Boolean {
            val uri = inAppMessage.uri
            if (uri != null) {
                UrlLauncher.openUrl(MainApplication.appContext(), uri, null, null, false)
                // Handled here, so the SDK neither opens the link again nor closes the message
                BrazeInAppMessageManager.getInstance().hideCurrentlyDisplayingInAppMessage(false)
            }

            Analytics.sendEventToAnalytics(app.applicationContext, "inapp-message-clicked", BrazeMessageAnalytics.getAnalyticsAttributes(inAppMessage))
            return uri != null
        }

        // A URI button opens its link and returns true before the button-click analytics event, so
        // only other click actions are logged there and then left to the SDK by returning false.
        override fun onInAppMessageButtonClicked(inAppMessage: IInAppMessage, button: MessageButton): Boolean {
            lastMessage?.let { BrazeMessageAnalytics.logAdClickTrackingIfNeeded(it) }

            if (button.clickAction == ClickAction.URI) {
                button.uri?.let { UrlLauncher.openUrl(MainApplication.appContext(), it, MainApplication.currentContext()!!.resources.getString(R.string.custom_link_open_inappmessage_link), "custom-link-open-inappmessage-link", false) }
                return true
            }

            val attr: Map<String, String?> = mapOf("button-text" to button.text)
            Analytics.sendEventToAnalytics(app.applicationContext, "inapp-message-button-click", attr)
            return false
        }
    })

    BrazeManager.initialize(app.applicationContext)
    BrazeManager.instance.braze.imageLoader = DefaultBrazeImageLoader(app)
}
