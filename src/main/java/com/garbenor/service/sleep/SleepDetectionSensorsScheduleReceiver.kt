/*
 * Handles a scheduled broadcast by rescheduling the sleep-not-detected alarm at once and, on a
 * separate thread, loading the user's sleep habit and passing it to SleepTrackingManager. The
 * habit lookup does not block onReceive, and any exception from it is logged under the receiver's
 * class name.
 */
package com.garbenor.service.sleep

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.sleep.listener.SleepNotDetectedAlarm

class SleepDetectionSensorsScheduleReceiver : BroadcastReceiver() {

    companion object {
        val tag: String = SleepDetectionSensorsScheduleReceiver::class.java.name
    }

    override fun onReceive(context: Context, intent: Intent) {
        HabitCheckThread().start();
        // Runs on the receiving thread straight after the thread starts, so the alarm is
        // rescheduled whether or not the habit check succeeds.
        SleepNotDetectedAlarm.schedule();
    }

    private class HabitCheckThread() : Thread() {
        override fun run() {
            try {
                val migraineService = MigraineServiceFactory.migraineService
                // A userId of -1 skips the lookup, so nothing is started.
                if (migraineService.userId != -1L) {
                    val sleepHabit = migraineService.findSleepHabit()
                    // A null habit makes !! throw, which the catch below logs.
                    SleepTrackingManager.startSleepTrackingIfNeeded(sleepHabit!!);
                }
            } catch (e: Exception) {
                MainApplication.logException(tag, e)
            }
        }
    }
}
