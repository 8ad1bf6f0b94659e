/*
 * Passes every activity event to one AppForegroundTracker first. For created and resumed events it
 * then runs the added actions in the order they were added. The companion reads the tracker's
 * static state, not this instance.
 */
package com.garbenor.migraineapp.controller

import android.app.Activity
import android.os.Bundle
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The Application's activity callbacks: keeps the foreground state and the last resumed activity
 * (through AppForegroundTracker) and runs the actions added for created and resumed activities.
 */
class LifecycleCallbacks : AppCallbacks {
    private val foregroundTracker = AppForegroundTracker()
    /**
     * The copy-on-write lists let actions be added while another thread is running them. A forEach
     * works on the snapshot taken when it began, so an action added during a run takes effect from
     * the next event. Actions are never removed, and a lambda added twice runs twice.
     */
    private val createdActions = CopyOnWriteArrayList<(Activity) -> Unit>()
    private val resumedActions = CopyOnWriteArrayList<(Activity) -> Unit>()

    fun addActivityCreatedAction(action: (activity: Activity) -> Unit) {
        createdActions.add(action)
    }

    fun addActivityResumedAction(action: (activity: Activity) -> Unit) {
        resumedActions.add(action)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        foregroundTracker.onActivityCreated(activity, savedInstanceState)
        // If an action throws, the later actions are skipped and the exception goes up to the
        // caller.
        createdActions.forEach { it(activity) }
    }

    override fun onActivityStarted(activity: Activity) {
        foregroundTracker.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundTracker.onActivityResumed(activity)
        // Runs on every resume, including each return to an activity that was already running.
        resumedActions.forEach { it(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        foregroundTracker.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        foregroundTracker.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        foregroundTracker.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        foregroundTracker.onActivityDestroyed(activity)
    }

    companion object {
        /** A user is logged in once a patient id is stored. */
        @JvmStatic
        fun isLoggedIn(): Boolean = MigraineServiceFactory.migraineService.userId > 0L

        /**
         * Returns the tracker's last activity, which may be null.
         */
        @JvmStatic
        fun currentActivity(): Activity? = AppForegroundTracker.getLastActivity()

        /**
         * Returns false until the tracker has recorded an activity, even if it does not report the
         * app as in the background.
         */
        @JvmStatic
        fun isInForeground(): Boolean =
            AppForegroundTracker.getLastActivity() != null && !AppForegroundTracker.isInBackground()
    }
}
