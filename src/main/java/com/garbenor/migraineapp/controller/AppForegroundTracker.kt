/*
 * Decides whether the app is in the background by timing the gap after an activity pauses. Each
 * pause starts a 3-second timer whose task sets the shared background flag, and a resume cancels
 * it, clears the flag and records the resumed activity. Pause at 0 s and resume at 2 s, and the
 * flag stays false; with no resume by 3 s it becomes true. The flag and last activity live in the
 * companion, so every instance and static caller shares them. Optional listeners run after each
 * pause or resume.
 */
package com.garbenor.migraineapp.controller

import android.app.Activity
import android.os.Bundle
import java.util.Timer
import java.util.TimerTask

class AppForegroundTracker : ActivityLifecycleHook {
    companion object {
        /**
         * Volatile because the timer thread writes it while the main thread reads it.
         */
        @Volatile
        private var inBackground = false
        private var lastActivity: Activity? = null

        @JvmStatic
        fun getLastActivity(): Activity? {
            return lastActivity
        }

        fun isInBackground(): Boolean {
            return inBackground
        }

        fun setInBackground(inBackground: Boolean) {
            this.inBackground = inBackground
        }
    }

    private var backgroundTimer: Timer? = null
    private var backgroundTask: TimerTask? = null
    private var pausedListener: ((Activity) -> Unit)? = null
    private var resumedListener: ((Activity) -> Unit)? = null

    fun setPausedListener(action: (Activity) -> Unit) {
        this.pausedListener = action
    }

    fun setResumedListener(action: (Activity) -> Unit) {
        this.resumedListener = action
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Only clears the reference when the destroyed activity is the one recorded, so a newer
        // resumed activity is kept.
        if (activity == lastActivity) {
            lastActivity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // The app counts as backgrounded if no activity resumes within 3 seconds
        backgroundTimer = Timer()
        backgroundTask = BackgroundTimerTask()
        backgroundTimer?.schedule(backgroundTask, 3000)
        pausedListener?.invoke(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Cancelling both the task and its timer stops the pending background flag and ends that
        // timer's thread.
        backgroundTask?.cancel()
        backgroundTimer?.cancel()
        inBackground = false
        lastActivity = activity
        resumedListener?.invoke(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
        super.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
    }

    /**
     * Runs on the timer's own thread, not the main thread.
     */
    class BackgroundTimerTask : TimerTask() {
        override fun run() {
            setInBackground(true)
        }
    }
}
