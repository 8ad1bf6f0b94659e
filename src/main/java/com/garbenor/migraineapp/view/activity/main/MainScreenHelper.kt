/*
 * Builds intents that start MainScreenActivity with extras asking for a particular screen, dialog
 * or scroll target, and holds the startup tasks that activity runs. Those tasks replay pending
 * bot, channel and buddy joins kept in default shared preferences, sync data and then check the
 * consent screen, refresh analytics user data, start sleep tracking at most once a minute and load
 * the notification count. Every member sits in the companion with @JvmStatic so Java can call them
 * as static methods. Background work runs in new, unretained CoroutineScope(Dispatchers.IO)
 * coroutines, and error dialogs are posted back on Dispatchers.Main.
 */
package com.garbenor.migraineapp.view.activity.main

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.javax.ws.rs.ServiceUnavailableException
import com.garbenor.migraineapp.braze.BrazeCardHelper
import com.garbenor.migraineapp.command.Command
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.GDPRConsentHelper
import com.garbenor.migraineapp.util.MigrainesExportHelper
import com.garbenor.migraineapp.util.ProgressDialogHelper
import com.garbenor.migraineapp.util.SyncHelper
import com.garbenor.migraineapp.util.deeplink.MBDeeplinkHelper
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sleep.SleepTrackingManager
import analytics.Analytics
import app.resources.R
import sync.SyncCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import services.common.ConnectionException
import services.migraine.Patient
import services.migraine.buddy.BuddyRequest
import services.sleep.SleepHabit

/**
 * Log tag passed to MainApplication.logError when a background task catches an exception.
 */
private val TAG = MainScreenHelper::class.java.simpleName

/**
 * Has no instance members; all behaviour is in the companion object.
 */
abstract class MainScreenHelper {

    interface NotificationCountListener

    companion object {

        /**
         * Base intent that every other factory here builds on, so all of them target
         * MainScreenActivity; the context is handed straight to the Intent constructor, null
         * included.
         */
        @JvmStatic
        fun createStartIntent(context: Context?): Intent {
            return Intent(context, MainScreenActivity::class.java)
        }

        @JvmStatic
        fun createStartIntent(context: Context?, patientName: String?): Intent {
            // A null name is still stored, as a null value under the "patientName" key.
            return createStartIntent(context).apply {
                putExtra("patientName", patientName)
            }
        }

        @JvmStatic
        fun createStartIntent(context: Context?, request: BuddyRequest?): Intent {
            // The request goes in through the putExtra overload for a Parcelable or Serializable
            // value, so it is copied into the intent rather than kept by reference.
            return createStartIntent(context).apply {
                putExtra("BUNDLE_BUDDY_REQUEST", request)
            }
        }

        @JvmStatic
        fun createStartIntentForExport(context: Context?): Intent {
            return createStartIntent(context).apply {
                putExtra("open_export_dialog", true)
            }
        }

        @JvmStatic
        fun createStartIntentOpenBuddiesTab(context: Context?): Intent {
            return createStartIntent(context).apply {
                // The tab openers all use the same "screen" key, so one intent carries exactly one
                // screen name and a later putExtra on that key would replace it.
                putExtra("screen", MBDeeplinkHelper.DeepLinkScreen.Chats.screenName)
            }
        }

        @JvmStatic
        fun createStartIntentOpenChat(context: Context?, channelUrl: String): Intent {
            return createStartIntent(context).apply {
                putExtra("screen", MBDeeplinkHelper.DeepLinkScreen.Chats.screenName)
                // putExtras copies the bundle's entries into the intent's own extras, so
                // CHANNEL_URL_FROM_NOTIFICATION becomes a top-level extra beside "screen" and is
                // not nested.
                putExtras(
                    Bundle().apply {
                        putString("CHANNEL_URL_FROM_NOTIFICATION", channelUrl)
                    }
                )
            }
        }

        @JvmStatic
        fun createStartIntentOpenFeatures(context: Context?): Intent {
            return createStartIntent(context).apply {
                putExtra("screen", MBDeeplinkHelper.DeepLinkScreen.FeaturesTab.screenName)
            }
        }

        @JvmStatic
        fun createStartIntentOpenInsights(context: Context?): Intent {
            return createStartIntent(context).apply {
                putExtra("screen", MBDeeplinkHelper.DeepLinkScreen.Insights.screenName)
            }
        }

        @JvmStatic
        fun createStartIntentOpenMigraineListing(context: Context?): Intent {
            return createStartIntent(context).apply {
                putExtra("screen", MBDeeplinkHelper.DeepLinkScreen.MigraineListing.screenName)
            }
        }

        @JvmStatic
        fun createStartIntentScrollToPressureCard(context: Context?): Intent {
            return createStartIntent(context).apply {
                putExtra("scroll_to_pressure_card", true)
                // Unlike the channel URL, this bundle is stored nested under
                // "LaunchOptionsIntentName", so the pressure-card flag is true both at top level
                // and inside that bundle.
                putExtra(
                    "LaunchOptionsIntentName",
                    Bundle().apply {
                        putBoolean("scroll_to_pressure_card", true)
                    }
                )
            }
        }

        @JvmStatic
        fun createStartIntentShowEventNotExistDialog(context: Context?): Intent {
            return createStartIntent(context).apply {
                putExtra("EXTRA_SHOW_EVENT_NOT_EXIST_DIALOG", true)
            }
        }

        @JvmStatic
        fun cancelNotification(notificationId: Int) {
            // Uses the application context, so no activity is needed; the !! throws
            // NullPointerException if the application context is still null.
            val context = MainApplication.getAppContext()!!
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
        }

        @JvmStatic
        fun matchingIntent(componentName: ComponentName?): Boolean {
            // Compares fully qualified class names. A null componentName gives a null className,
            // which never equals the activity name, so the result is false.
            return MainScreenActivity::class.java.name == componentName?.className
        }

        @JvmStatic
        fun performUpdateAnalyticsTrackingTask() {
            // Fire-and-forget: the scope is not kept, so the job cannot be cancelled and outlives
            // the caller. It waits 1000 ms before fetching the profile.
            CoroutineScope(Dispatchers.IO).launch {
                delay(1000)
                // Any exception from the profile fetch, the analytics update or the card step is
                // logged and swallowed. If an earlier step throws, the card index step is skipped.
                try {
                    val userProfile = fetchUserProfile()
                    Analytics.updateUser(userProfile.toAnalyticsUser())

                    BrazeCardHelper.incrementCardIndexIfNewDay()
                } catch (e: Exception) {
                    MainApplication.logError(TAG, e)
                }
            }
        }

        @JvmStatic
        fun checkHandledBranchParams(activity: Activity) {
            // Each of the three sections reads one pending value and removes its key before acting
            // on it. A pending join is therefore attempted only once, even when its command fails
            // or this method runs again.
            val sharedPreferences = PreferenceUtils.getDefaultSharedPreferences(activity)

            // Process bot invitation
            val invitationBotChannelId = sharedPreferences.getLong("joining_bot_id", -1L)
            // -1L is the "nothing pending" value. Once the key is removed, a second call reads the
            // default -1L and starts no command.
            sharedPreferences.edit().remove("joining_bot_id").apply()
            sharedPreferences.edit().remove("buddy_invitation_sender_name").apply()
            if (invitationBotChannelId != -1L) {
                // The listener shows the progress dialog when the command starts and removes it on
                // completion and on error, so the dialog does not stay up after either outcome.
                // The two sections below use the same listener.
                CommandFactory.instance.createInvitationBotCommand(activity, invitationBotChannelId, null, true)
                    .run(object : Command.CommandListener {
                        override fun onExecute(command: Command) {
                            ProgressDialogHelper.showProgressDialog(activity.getString(R.string.progressMessage), activity)
                        }

                        override fun onCompleted(command: Command) {
                            ProgressDialogHelper.removeDialog(activity)
                        }

                        override fun onError(e: Exception, command: Command) {
                            ProgressDialogHelper.removeDialog(activity)
                        }
                    })
            }
            // Process join channel
            val openChannelUrl = sharedPreferences.getString("joining_channel_url", null)
            // Defaults to false when no flag is stored and is passed to the open-channel command.
            val isOpen = sharedPreferences.getBoolean("joining_channel_is_open", false)
            sharedPreferences.edit().remove("joining_channel_url").apply()
            sharedPreferences.edit().remove("buddy_invitation_sender_name").apply()
            // A null URL means no channel join is pending.
            if (openChannelUrl != null) {
                CommandFactory.instance.createOpenChannelCommand(activity, openChannelUrl, isOpen, true)
                    .run(object : Command.CommandListener {
                        override fun onExecute(command: Command) {
                            ProgressDialogHelper.showProgressDialog(activity.getString(R.string.progressMessage), activity)
                        }

                        override fun onCompleted(command: Command) {
                            ProgressDialogHelper.removeDialog(activity)
                        }

                        override fun onError(e: Exception, command: Command) {
                            ProgressDialogHelper.removeDialog(activity)
                        }
                    })
            }
            // Process add buddy
            val openBuddy = sharedPreferences.getLong("joining_buddy_id", -1L)
            sharedPreferences.edit().remove("joining_buddy_id").apply()
            sharedPreferences.edit().remove("buddy_invitation_sender_name").apply()
            // Uses the same -1L sentinel as the bot invitation above.
            if (openBuddy != -1L) {
                CommandFactory.instance.createOpenBuddyCommand(activity, openBuddy, true)
                    .run(object : Command.CommandListener {
                        override fun onExecute(command: Command) {
                            ProgressDialogHelper.showProgressDialog(activity.getString(R.string.progressMessage), activity)
                        }

                        override fun onCompleted(command: Command) {
                            ProgressDialogHelper.removeDialog(activity)
                        }

                        override fun onError(e: Exception, command: Command) {
                            ProgressDialogHelper.removeDialog(activity)
                        }
                    })
            }
        }

        @JvmStatic
        fun setDefaultSharedPrefKeyToTrue(activity: Activity, key: String?) {
            val sharedPreferences = PreferenceUtils.getDefaultSharedPreferences(activity)
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so a read right after this already sees true.
            val editor = sharedPreferences.edit()
            editor.putBoolean(key, true)
            editor.apply()
        }

        @JvmStatic
        fun performSyncAndLaunchConsentIfNeeded(activity: Activity) {
            // 0L, which is also the value when nothing is stored, selects the first-sync path; any
            // other stored time runs a regular sync.
            val lastSyncTime = SettingsRepositoryFactory.instance.getLong("lastSyncTime", 0L)
            if (lastSyncTime == 0L) {
                SyncHelper.performFirstSyncData(
                    activity,
                    true,
                    object : SyncCallback {
                        override fun onSuccess() {
                            GDPRConsentHelper.launchConsentScreenIfNeeded(activity)
                        }

                        override fun onFailure() {
                            // The consent screen is considered whether the sync succeeds or fails.
                            GDPRConsentHelper.launchConsentScreenIfNeeded(activity)
                        }
                    })
            } else {
                // As in the first-sync branch, both outcomes go on to the consent check, so it
                // always runs once the sync has finished.
                SyncHelper.performSyncData(activity, true, false, object : SyncCallback {
                    override fun onSuccess() {
                        GDPRConsentHelper.launchConsentScreenIfNeeded(activity)
                    }

                    override fun onFailure() {
                        GDPRConsentHelper.launchConsentScreenIfNeeded(activity)
                    }
                })
            }
        }

        /**
         * Time of the last accepted call, shared by every caller in the process. It starts at 0,
         * so the first call always passes.
         */
        private var lastSleepTrackingCheckTime: Long = 0
        private const val SLEEP_TRACKING_UPDATE_INTERVAL = 60_000L // 60 seconds

        @JvmStatic
        fun startSleepTrackingIfNeeded() {
            val currentTime = System.currentTimeMillis()

            // Debounce repeated calls within the interval
            if (currentTime - lastSleepTrackingCheckTime < SLEEP_TRACKING_UPDATE_INTERVAL) {
                return
            }
            // The time is recorded before the background work starts, so a failed fetch still
            // blocks retries until the interval has passed.
            lastSleepTrackingCheckTime = currentTime

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val migraineService = fetchMigraineService()
                    val sleepHabit = fetchSleepHabit(migraineService)
                    // Fetch errors and sleep-tracking errors are both logged and swallowed.
                    SleepTrackingManager.startSleepTrackingIfNeeded(sleepHabit)
                } catch (e: Exception) {
                    MainApplication.logError(TAG, e)
                }
            }
        }

        @JvmStatic
        fun loadNotificationCount(activity: Activity, listener: NotificationCountListener) {
            // The count is fetched on an IO thread. Failures are split in the catch below: some
            // are dropped silently, the rest are shown to the user.
            CoroutineScope(Dispatchers.IO).launch {
                val migraineService = fetchMigraineService()
                try {
                    fetchNotificationCount(migraineService)

                    CoroutineScope(Dispatchers.Main).launch {
                        // The listener declares no callback to receive the count
                    }
                } catch (e: Exception) {
                    // Connection and service-unavailable failures are dropped without any message.
                    if (e is ConnectionException || e is ServiceUnavailableException) {
                        // don't do anything
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            // Posted on Dispatchers.Main with the notificationCountError text,
                            // because it is handed the activity and runs from an IO coroutine.
                            ErrorHandler.handleError(activity, e, true, activity.getString(R.string.notificationCountError))
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun openExportDialogIntent(activity: Activity) {
            // Public entry point that only delegates to the private openExportDialog, so the
            // analytics event below is always sent first.
            openExportDialog(activity)
        }

        // Suspend functions for coroutine-based async operations
        private suspend fun fetchMigraineService(): MigraineService = suspendCoroutine { continuation ->
            continuation.resume(MigraineServiceFactory.migraineService)
        }

        private suspend fun fetchUserProfile(): Patient = suspendCoroutine { continuation ->
            continuation.resume(MigraineServiceFactory.migraineService.userProfile)
        }

        private suspend fun fetchNotificationCount(migraineService: MigraineService): Long = suspendCoroutine { continuation ->
            continuation.resume(migraineService.getNotificationCount(true))
        }

        private suspend fun fetchSleepHabit(migraineService: MigraineService): SleepHabit = suspendCoroutine { continuation ->
            continuation.resume(migraineService.findSleepHabit())
        }

        private fun openExportDialog(activity: Activity) {
            // The event is sent before the export mail is shown, so the click is still recorded if
            // showing the mail then fails.
            Analytics.sendEventToAnalytics(activity, "doctor-appointment-reminder-click-notification")
            MigrainesExportHelper.showExportMail(activity)
        }
    }
}
