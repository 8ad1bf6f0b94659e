/*
 * Gives the React Native side tab badge counts, a notification count and whether the
 * ongoing-attack notification is set to periodic. The three badge methods always resolve 0.
 * getNewNotificationStatus runs on the module's own IO scope, checks the login requirement first
 * and only then calls prepareData, which falls back to 0.0 on failure.
 * isNotificationStatePeriodically reads shared preferences directly on the calling thread.
 */
package com.garbenor.migraineapp.reactnative.module

import android.content.Context
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.javax.ws.rs.ServiceUnavailableException
import com.garbenor.migraineapp.notifications.OnGoingAttackNotificationState
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.resources.R
import services.common.ConnectionException
import services.common.LoginRequirement
import kotlin.coroutines.CoroutineContext

/**
 * The class is its own CoroutineScope, so each launch in it runs on Dispatchers.IO with no Job,
 * and launched work is not tied to the module's lifetime.
 */
class NativeNotificationHandler(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext),
    CoroutineScope {

    companion object {
        private val TAG = NativeNotificationHandler::class.java.simpleName
        const val MODULE_NAME = "NativeNotificationHandler"
        private const val DISABLE_NAV_BADGES = true
    }

    @ReactMethod
    fun getFeaturesTabBadgeCount(promise: Promise) {
        promise.resolve(0)
    }

    @ReactMethod
    fun getDiscoverTabBadgeCount(promise: Promise) {
        promise.resolve(0)
    }

    @ReactMethod
    fun getMigraineRecordTabBadgeCount(promise: Promise) {
        promise.resolve(0)
    }

    override fun getName(): String = MODULE_NAME

    override val coroutineContext: CoroutineContext = Dispatchers.IO

    @ReactMethod
    fun getNewNotificationStatus(promise: Promise?) {
        // The service calls run on Dispatchers.IO, off the thread that invoked the bridge method.
        launch {
            val currentLoginRequirement: LoginRequirement =
                MigraineServiceFactory.migraineService.currentLoginRequirement()
            // Any requirement other than NONE resolves an integer 0 without asking for a count,
            // whereas prepareData yields a Double.
            if (currentLoginRequirement != LoginRequirement.NONE) {
                promise?.resolve(0)
            } else {
                val result =
                    prepareData()
                promise?.resolve(result)
            }
        }
    }

    /**
     * Returns the service count as a Double, so a count of 3 resolves as 3.0, or 0.0 when the call
     * throws.
     */
    internal suspend fun prepareData(): Double = withContext(Dispatchers.IO) {
        var result = 0.0
        try {
            result =
                MigraineServiceFactory.migraineService.getNotificationCount(true).toDouble()
        } catch (e: Exception) {
            // Connection problems are silently ignored; other errors are reported on the main thread
            if (e !is ConnectionException && e !is ServiceUnavailableException) {
                // The report is launched on the main dispatcher and not awaited, so prepareData
                // returns 0.0 at once while the report runs later.
                CoroutineScope(Dispatchers.Main).launch {
                    ErrorHandler.handleError(
                        reactApplicationContext,
                        e,
                        true,
                        reactApplicationContext.getString(R.string.errorMessage)
                    )
                }
            }
        }

        result
    }

    @ReactMethod
    fun isNotificationStatePeriodically(promise: Promise) {
        try {
            val sharedPreferences =
                reactApplicationContext.getSharedPreferences("migraine.pref", Context.MODE_PRIVATE)
            // With no stored value the default is PERIODICALLY, so the method answers true.
            val currentState = sharedPreferences.getString(
                "ONGOING_NOTIFICATION_STATE",
                OnGoingAttackNotificationState.PERIODICALLY.toString()
            )
            // valueOf throws IllegalArgumentException for a stored string that names no constant,
            // and the catch turns that into a rejection with code ERROR.
            val notificationState =
                    OnGoingAttackNotificationState.valueOf(currentState
                            ?: OnGoingAttackNotificationState.PERIODICALLY.toString())
            promise.resolve(notificationState == OnGoingAttackNotificationState.PERIODICALLY)
        } catch (e: Exception) {
            promise.reject("ERROR", "Error while checking notification state", e)
        }
    }
}
