/*
 * Unregisters push delivery on the IO dispatcher: first the SendBird push token, then the
 * notification service registration, then stopping sleep tracking. Failures of either
 * unregistration are logged and swallowed, so sleep tracking is still stopped. Only exceptions
 * escaping outside those two blocks produce a failure result. The private listener bridges
 * SendBird's callback API into the suspending awaitUnregisterPush.
 */
package com.garbenor.migraineapp.util.logout.steps

import android.content.Context
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.logout.ExecuteLogoutStepResult
import com.garbenor.migraineapp.util.logout.LogoutAction
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.notification.NotificationServiceConfig
import com.garbenor.service.notification.NotificationServiceFactory
import com.garbenor.service.sendbird.SendBirdServiceFactory
import com.garbenor.service.sendbird.SendBirdTaskListener
import com.garbenor.service.sleep.SleepTrackingManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

class UnregisterNotificationsLogoutStep(
    private val context: Context,
    private val migraineService: MigraineService,
) : LogoutAction {

    companion object

    /**
     * Suspends until the listener resumes it. It returns null on success or the reported error on
     * failure, so a callback failure is returned as a value, not thrown.
     */
    private suspend fun awaitUnregisterPush(): Exception? = suspendCancellableCoroutine { cont ->
        SendBirdServiceFactory.getSendBirdService()
            .unregisterPushToken(UnregisterPushTokenListener(cont))
    }

    override suspend fun logout(): ExecuteLogoutStepResult = withContext(Dispatchers.IO) {
        try {
            // A push-token failure is only logged; logout continues.
            awaitUnregisterPush()?.let {
                MainApplication.Companion.logException("UnregisterNotificationsLogoutStep", it)
            }

            try {
                val deviceId = DeviceInfo.getDeviceInfoFetcher(context).deviceId
                // The config combines migraineService's current auth token and user id with this
                // device's id and app version.
                val notificationService = NotificationServiceFactory.getNotificationService(
                    NotificationServiceConfig(
                        migraineService.authToken,
                        MainApplication.getAppVersion(),
                        Messages.getString("NotificationService.gcmSenderId"),
                        migraineService.userId,
                        deviceId,
                        context,
                        Messages.getString("MigraineService.appId")
                    )
                )
                notificationService.unregister()
                // This check lets a cancellation that happened during unregister end the step.
                ensureActive()
            } catch (e: Exception) {
                // Cancellation is rethrown rather than logged, so it escapes to the outer handler
                // and then out of logout.
                if (e is CancellationException) throw e
                MainApplication.Companion.logException("UnregisterNotificationsLogoutStep", e)
            }

            // This runs whether or not either unregistration failed.
            SleepTrackingManager.stopSleepTracking()

            return@withContext ExecuteLogoutStepResult.success()
        } catch (e: Exception) {
            // Cancellation propagates; any other exception becomes a failure result.
            if (e is CancellationException) throw e
            return@withContext ExecuteLogoutStepResult.failure(e)
        }
    }

    private class UnregisterPushTokenListener(
        private val continuation: CancellableContinuation<Exception?>,
    ) : SendBirdTaskListener {
        override fun onSuccess(t: Any?) {
            // The isActive guard skips resuming a continuation that was already cancelled or
            // resumed, since a second resume would throw.
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }

        override fun onFailure(error: Exception) {
            if (continuation.isActive) {
                // The error is delivered as the resumed value, not through resumeWithException.
                continuation.resume(error)
            }
        }
    }
}
