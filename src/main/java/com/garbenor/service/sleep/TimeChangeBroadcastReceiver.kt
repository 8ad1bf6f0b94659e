/*
 * When a broadcast arrives, sleep tracking is set up again from the stored habit, but only when no
 * login is required.
 */
package com.garbenor.service.sleep

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.Analytics
import com.garbenor.service.migraine.MigraineServiceFactory
import services.common.LoginRequirement

class TimeChangeBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The work runs on a separate thread so onReceive returns at once; nothing waits for it to
        // finish.
        Thread {
            if (MigraineServiceFactory.migraineService.currentLoginRequirement() == LoginRequirement.NONE) {
                Analytics.sendEventToAnalytics(context, "SleepTrackerUpdatedDueToDeviceTimeSet")
                // With no stored habit, nothing is started or stopped.
                MigraineServiceFactory.migraineService.findSleepHabit()?.let { sleepHabit ->
                    SleepTrackingManager.startSleepTrackingIfNeeded(sleepHabit)
                }
            }
        }.start()
    }

}
