/*
 * Handles push broadcasts. When a server event arrives it shows an in-app slide-up, and when a
 * push is opened it sends the user to the right screen and logs click, success or failure events
 * through RemoteNotificationLogger. An opened push with an internal sender id opens a two-screen
 * stack, with home under the notification screen. One that carries a uri opens that link, and any
 * other push opens the launcher. An error anywhere in the open path is caught and logged as a
 * failure event, so the receiver does not crash.
 */
package com.garbenor.migraineapp.tracking

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import analytics.EventKeys
import com.garbenor.migraineapp.braze.BrazeMessageAnalytics
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.notifications.RemoteNotificationLogger
import com.garbenor.migraineapp.util.UrlLauncher
import com.garbenor.migraineapp.view.activity.NotificationActivity
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import resources.R

class BrazeInAppNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Actions other than the two handled below are ignored.
        when (intent.action) {
            "com.braze.push.intent.NOTIFICATION_RECEIVED" -> {
                val notificationExtras = intent.extras?.getBundle("extra")
                // Only payloads marked with "server_event" are shown in-app, and others have no
                // effect. A missing body, image or link is passed on as null.
                if (notificationExtras != null && notificationExtras.containsKey("server_event")) {
                    BrazeMessageAnalytics.showSlideupMessage(
                        notificationExtras.getString("body"),
                        notificationExtras.getString("imageUrl"),
                        targetLink = notificationExtras.getString("deepLink")
                    )
                }
            }
            "com.braze.push.intent.NOTIFICATION_OPENED" -> {
                try {
                    // The click event is logged first, so it is recorded even when routing later
                    // throws.
                    RemoteNotificationLogger.logRemoteNotification(
                        EventKeys.clickRemotePushEvent,
                        intent.extras
                    )
                    val currentContext = MainApplication.currentContext()
                    val notificationExtras = intent.extras?.getBundle("extra")
                    val internalSenderId = notificationExtras?.getString("senderAppNotificationId")
                    if (internalSenderId != null) {
                        // getActivities puts the first intent at the bottom of the new stack, so
                        // pressing back on the notification screen returns to home. NEW_TASK is
                        // needed because the start comes from a receiver, not an activity.
                        val openHomeIntent = MainScreenHelper.createStartIntent(currentContext)
                        openHomeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                        val message =
                            NotificationActivity.createStartIntent(context, internalSenderId)
                        message.addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    or Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        // Request code 2007 with FLAG_ONE_SHOT makes the pending intent usable
                        // once. It is sent right away rather than handed to the system.
                        val pendingIntent = PendingIntent.getActivities(
                            currentContext,
                            2007,
                            arrayOf(openHomeIntent, message),
                            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                        )
                        pendingIntent.send()
                        RemoteNotificationLogger.logRemoteNotification(
                            EventKeys.clickRemotePushOpenSuccessEvent,
                            intent.extras
                        )
                    } else {
                        val brazeUriString = intent.getStringExtra("uri")
                        if (brazeUriString != null) {
                            val uri = Uri.parse(brazeUriString)
                            // currentContext!! throws when there is no current context, and the
                            // catch below turns that into a fail event.
                            UrlLauncher.openUrl(
                                currentContext!!,
                                uri,
                                currentContext.resources.getString(R.string.old_app_name),
                                "custom-link-open-push-notification-link",
                                false
                            )
                        } else {
                            // Uses the receiver's own context rather than the current one, so this
                            // path still works when there is no current context.
                            val launcherIntent = Intent(context, LauncherActivity::class.java)
                            launcherIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(launcherIntent)
                        }
                        RemoteNotificationLogger.logRemoteNotification(
                            EventKeys.clickRemotePushOpenSuccessEvent,
                            intent.extras
                        )
                    }
                } catch (e: Exception) {
                    // The stack trace is built but not written to the log
                    BrazeReceiverTags.receiverClassName
                    Log.getStackTraceString(e)
                    // Any exception from routing, including a missing current context, ends up
                    // here and is logged as a fail event.
                    RemoteNotificationLogger.logRemoteNotification(
                        EventKeys.clickRemotePushOpenFailEvent,
                        intent.extras
                    )
                }
            }
        }
    }
}
