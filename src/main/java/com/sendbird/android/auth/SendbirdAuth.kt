/*
 * Process-wide entry point that keeps at most one SendbirdAuthMain per appId. All of them share a
 * single ApplicationStateHandler, which this object wires into the Application's activity
 * lifecycle callbacks.
 */
package com.sendbird.android.auth

import android.app.Application
import android.content.Context
import android.os.Build
import authlog.AuthLogger
import com.sendbird.android.auth.internal.AuthLogLevel
import java.util.concurrent.ConcurrentHashMap

object SendbirdAuth {

    val applicationStateHandler = ApplicationStateHandler()
    val version = "1.0.15"
    val androidSdkVersion: String get() = Build.VERSION.SDK_INT.toString()

    private val instances = ConcurrentHashMap<String, SendbirdAuthMain>()

    fun getOrCreate(initParams: SendbirdAuthInitParams): SendbirdAuthMain {
        // Lookup and creation run under one lock, so concurrent calls with the same appId receive
        // the same instance.
        synchronized(instances) {
            val authMain = instances[initParams.appId]

            if (authMain != null) {
                return authMain
            }

            return initParams.provider.createSdk(initParams, applicationStateHandler).also {
                // When an instance is destroyed its entry is removed under the same lock, so a
                // later call with that appId builds a new one.
                it.setOnDestroyCallback {
                    synchronized(instances) {
                        instances.remove(initParams.appId)
                    }
                }

                instances[initParams.appId] = it
            }
        }
    }

    fun registerApplicationStateHandler(context: Context) {
        try {
            (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(applicationStateHandler)
        } catch (ignored: Exception) {
        }
    }

    fun unregisterApplicationStateHandler(context: Context, isForceDestroy: Boolean = true) {
        try {
            (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(applicationStateHandler)
        } catch (ignored: Exception) {
        }

        // With the default of true, pending background switches are dropped and the state is reset
        // to BACKGROUND without notifying listeners.
        if (isForceDestroy) {
            applicationStateHandler.resetToBackground()
        }
    }

    fun getConnectionState(appId: String): AuthConnectionState {
        synchronized(instances) {
            // An appId with no live instance reports CLOSED.
            return instances[appId]?.connectionState ?: AuthConnectionState.CLOSED
        }
    }

    fun setLogLevel(value: AuthLogLevel) {
        AuthLogger.setLevel(value)
    }
}
