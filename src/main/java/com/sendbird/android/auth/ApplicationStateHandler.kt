/*
 * Tracks whether the app is in the foreground from activity resume and pause callbacks, and
 * notifies registered LifecycleListener instances when that state flips. Each callback hands its
 * work to the TaskScheduler. A resume switches the shared AtomicReference to FOREGROUND at once,
 * while a pause only schedules the switch to BACKGROUND after a delay. Turning off
 * autoBackgroundDetection keeps the state updating but silences broadcasts and makes isForeground
 * report true.
 */
package com.sendbird.android.auth

import android.app.Activity
import android.app.Application
import android.os.Bundle
import authlog.AuthLogger
import app.listeners.LinkedReferenceStore
import app.listeners.ReferenceStore
import com.sendbird.android.auth.internal.utils.TaskScheduler
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class ApplicationStateHandler(
    private val broadcaster: LinkedReferenceStore<String, LifecycleListener> = LinkedReferenceStore()
) : Application.ActivityLifecycleCallbacks,
    ReferenceStore<LifecycleListener> {

    /**
     * Starts as BACKGROUND, so the first resume counts as a transition and fires
     * onEnterForeground.
     */
    private val appState = AtomicReference(AppState.BACKGROUND)
    private val scheduler = TaskScheduler("a-st")
    var autoBackgroundDetection = true

    val isForeground: Boolean
        get() = if (autoBackgroundDetection) {
            appState.get() == AppState.FOREGROUND
        } else {
            true
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        AuthLogger.dev("onActivityResumed: ${activity.packageName}:${activity.localClassName}")

        scheduler.execute { onActivityResumedInternal() }
    }

    override fun onActivityPaused(activity: Activity) {
        AuthLogger.dev("onActivityPaused: ${activity.packageName}:${activity.localClassName}")

        scheduler.execute { onActivityPausedInternal() }
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    fun onActivityResumedInternal() {
        AuthLogger.dev("onActivityResumedInternal. current : ${appState.get()}, set : ${AppState.FOREGROUND}")

        // compareAndSet makes changed true only on a real BACKGROUND to FOREGROUND move, so a
        // second resume while already foreground broadcasts nothing.
        val changed = appState.compareAndSet(AppState.BACKGROUND, AppState.FOREGROUND)

        // Drops a background switch still pending from an earlier pause. For example, activity A
        // pausing and activity B resuming 200 ms later keeps the state FOREGROUND with no
        // callbacks.
        scheduler.cancelAll()

        // The state is updated before this check, so it stays accurate even while notifications
        // are off.
        if (autoBackgroundDetection.not()) {
            AuthLogger.dev("autoBackgroundDetection : $autoBackgroundDetection")
            return
        }

        if (changed) {
            broadcaster.broadcast { onEnterForeground() }
        }
    }

    private fun onActivityPausedInternal() {
        scheduler.cancelAll()

        // The switch to background is delayed; a resume within the delay cancels it.
        scheduler.schedule(Runnable {
            AuthLogger.dev("onActivityPausedInternal. current : ${appState.get()}, set : ${AppState.BACKGROUND}")
            val changed = appState.compareAndSet(AppState.FOREGROUND, AppState.BACKGROUND)
            if (autoBackgroundDetection.not()) {
                AuthLogger.dev("getAutoBackgroundDetection() : $autoBackgroundDetection")
                return@Runnable
            }
            if (changed) {
                broadcaster.broadcast { onEnterBackground() }
            }
        }, 500, TimeUnit.MILLISECONDS)
    }

    /**
     * Forces BACKGROUND without broadcasting and discards any pending switch, so the next resume
     * fires onEnterForeground again.
     */
    fun resetToBackground() {
        scheduler.cancelAll()
        appState.set(AppState.BACKGROUND)
    }

    fun removeListener(listener: LifecycleListener) {
        broadcaster.release(listener)
    }

    override fun addListener(key: String, listener: LifecycleListener, isGlobal: Boolean) {
        broadcaster.put(key, listener, isGlobal)
    }

    fun findListener(listener: LifecycleListener): LifecycleListener? {
        return broadcaster.release(listener)
    }
}
