/*
 * Wipes local user data at logout. It unregisters notifications and the SendBird push token,
 * disconnects SendBird, clears the database and sends an analytics event. It then deletes the
 * shared preference files while carrying over the previous login email and type and the device id.
 * Those preference values are read before the wipe and written back after it.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import analytics.Analytics
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.notification.NotificationServiceConfig
import com.garbenor.service.notification.NotificationServiceFactory
import com.garbenor.service.sendbird.SendBirdServiceFactory
import utils.StringUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object UserDataCleaner {
    private val className = UserDataCleaner::class.java.name

    private fun unregisterFromServices(authenticationToken: String?, userId: Long) {
        // The notification service is unregistered only when an auth token exists, while the
        // SendBird token is always unregistered.
        authenticationToken?.let {
            val application = MainApplication.Companion
            val deviceId = DeviceInfo.getDeviceInfoFetcher(application.appContext()).getDeviceId()
            NotificationServiceFactory.getNotificationService(
                NotificationServiceConfig(
                    it,
                    MainApplication.getAppVersion(),
                    Messages.getString("NotificationService.gcmSenderId"),
                    userId,
                    deviceId,
                    application.appContext(),
                    Messages.getString("MigraineService.appId"),
                )
            )
                .unregister()
        }

        val completeSignal = CountDownLatch(1)
        val sendBirdService = SendBirdServiceFactory.getSendBirdService()
        sendBirdService.unregisterPushToken(PushTokenUnregisterListener(completeSignal))
        // This blocks the calling thread for at most five seconds; the await result is ignored, so
        // cleanup goes on after a timeout.
        completeSignal.await(5, TimeUnit.SECONDS)
    }

    @JvmStatic
    fun removeUserDataLocally(context: Context?) {
        val migraineService = MigraineServiceFactory.migraineService
        // The user id is read before the database is cleared, because clearAllSharedPrefsFiles
        // needs it.
        val userId = migraineService.getUserId()
        try {
            unregisterFromServices(migraineService.getAuthToken(), userId)
        } catch (e: Exception) {
            MainApplication.reportError(context, e)
        }

        SendBirdServiceFactory.getSendBirdService().disconnectUser(null)

        MainApplication.databaseManager().clearDatabase()

        // A non-null context is required from here on; a null one throws after the database is
        // already cleared.
        Analytics.sendEventToAnalytics(context!!, "database-cleared-on-logout")

        //keep previously saved account info
        val sharedPreferences = PreferenceUtils.getDefaultSharedPreferences(context)
        val previousLoginEmail = sharedPreferences.getString("PREF_PREVIOUS_LOGIN_EMAIL", null)
        val previousLoginType = sharedPreferences.getString("PREF_PREVIOUS_LOGIN_TYPE", null)
        val backupDeviceId = sharedPreferences.getString("deviceId", null)
        SharedPrefsBackup.clearAllSharedPrefsFiles(context, userId)
        val editor = sharedPreferences.edit()
        if (!StringUtils.isNullOrEmpty(previousLoginEmail)) {
            editor.putString("PREF_PREVIOUS_LOGIN_EMAIL", previousLoginEmail)
            // The login type is restored only together with a non-empty login email.
            if (!StringUtils.isNullOrEmpty(previousLoginType)) {
                editor.putString("PREF_PREVIOUS_LOGIN_TYPE", previousLoginType)
            }
        }
        // This is written back even when null, and SharedPreferences treats a null string value
        // like a removal.
        editor.putString("deviceId", backupDeviceId)
        editor.apply()
    }
}
