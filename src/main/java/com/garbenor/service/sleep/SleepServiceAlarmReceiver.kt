/*
 * Schedules and handles the alarms that switch sleep detection on at bedtime and off at wake-up.
 * The companion builds two broadcast PendingIntents aimed back at this receiver, with the same
 * action but different request codes and start flags, and sets them on AlarmManager at times from
 * SleepScheduleCalculator. onReceive filters on action and login state, then hands off to
 * SleepAlarmThread. That thread either starts detection and schedules the stop alarm, or records
 * the finished sleep, stops detection and schedules the next start, so every alarm that reaches
 * that thread and completes arms the next one.
 */
package com.garbenor.service.sleep

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineServiceFactory
import logging.Logger
import services.common.LoginRequirement
import services.sleep.SleepHabit
import sleep.detection.SleepTracker
import app.sleep2.SleepScheduleCalculator
import java.util.Calendar
import org.koin.java.KoinJavaComponent

class SleepServiceAlarmReceiver : BroadcastReceiver() {

    /**
     * Resolved lazily through Koin on first use, which happens in saveSleepHabit on the worker
     * thread.
     */
    private val tracker: SleepDetectionPreferences by KoinJavaComponent.inject(SleepDetectionPreferences::class.java)

    companion object {
        val tag: String = SleepServiceAlarmReceiver::class.java.name

        private fun getAlarmAction(): String {
            val context = MainApplication.context
            // The action is the package name plus a fixed suffix, and onReceive ignores any intent
            // without exactly this action.
            return context!!.packageName + ".sleep-service"
        }

        private fun getAlarmManager(): AlarmManager? =
            MainApplication.context?.let {
                it.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
            }

        private fun createStartIntent(): PendingIntent {
            val context = MainApplication.context
            val sleepReceiverIntent = Intent(
                context,
                SleepServiceAlarmReceiver::class.java
            )

            sleepReceiverIntent.putExtra("service-should-start", true)
            sleepReceiverIntent.action = getAlarmAction()

            // The start and stop intents share a component and an action, and Android ignores
            // extras when it matches PendingIntents, so only the different request codes 60245 and
            // 60246 keep them apart. FLAG_UPDATE_CURRENT rewrites the extra on an existing match.
            return PendingIntent.getBroadcast(
                context,
                60245,
                sleepReceiverIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        private fun createStopIntent(): PendingIntent {
            val context = MainApplication.context
            val sleepReceiverIntent = Intent(
                context,
                SleepServiceAlarmReceiver::class.java
            )

            sleepReceiverIntent.putExtra("service-should-start", false)
            sleepReceiverIntent.action = getAlarmAction()

            return PendingIntent.getBroadcast(
                context,
                60246,
                sleepReceiverIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // AlarmManager.cancel removes alarms whose PendingIntent matches, so rebuilding both
        // intents cancels any pending start and stop alarms. It returns silently when there is no
        // context or AlarmManager.
        fun cancelAlarms() {
            val alarmManager = getAlarmManager() ?: return
            Logger.log("cancel previous alarms")
            alarmManager.cancel(createStartIntent())
            alarmManager.cancel(createStopIntent())
        }

        // JvmStatic lets Java callers call these wrappers as static methods on the class.
        @JvmStatic
        fun cancelScheduledAlarms() {
            cancelAlarms()
        }

        fun scheduleStartAlarm(sleepHabit: SleepHabit?) {
            // sleepHabit must not be null, or the !! throws. RTC_WAKEUP reads time as wall-clock
            // milliseconds and wakes the device, and because the PendingIntent matches, this
            // replaces any start alarm already pending.
            val time = SleepScheduleCalculator.getSleepScheduleTime(sleepHabit!!)
            val startIntent = createStartIntent()
            getAlarmManager()?.set(
                AlarmManager.RTC_WAKEUP,
                time,
                startIntent
            )
            Logger.log("Start sleep Alarm schedule at: $time")
        }

        @JvmStatic
        fun scheduleStartSensorsService(sleepHabit: SleepHabit?) {
            scheduleStartAlarm(sleepHabit)
        }

        fun scheduleStopAlarm(sleepHabit: SleepHabit?) {
            val time = SleepScheduleCalculator.getAwakeScheduleTime(sleepHabit!!)
            val stopIntent = createStopIntent()
            getAlarmManager()?.set(AlarmManager.RTC_WAKEUP, time, stopIntent)
            Logger.log("Stop sleep Alarm schedule at: $time")
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.log("On receive called")
        if (intent.action == null || intent.action != getAlarmAction()) {
            Logger.d("Intent not recognized. Ignoring sleep scheduling")
            return
        }
        // Alarms are dropped unless no login is required, so a logged-out user gets neither
        // tracking nor a rescheduled alarm.
        if (MigraineServiceFactory.migraineService
                .currentLoginRequirement() != LoginRequirement.NONE
        ) {
            Logger.d("User not logged in. Ignoring sleep scheduling")
            return
        }
        val shouldStart = intent.getBooleanExtra("service-should-start", false)
        // The database and sensor work runs on a separate thread instead of inside onReceive;
        // goAsync keeps the process alive until the thread finishes the broadcast.
        SleepAlarmThread(shouldStart, context, this, goAsync()).start()
    }

    internal fun saveSleepHabit(sleepHabit: SleepHabit) {
        val now = System.currentTimeMillis()
        // Reads the stored start of the no-movement period for now, records the sleep from that
        // point to now, then resets the start to now so the next record begins here.
        val nowMoveStartTime = tracker.getNoMoveStartTime(now)
        SleepTracker.validateAndRecordSleep(sleepHabit, nowMoveStartTime, now)
        tracker.setNoMoveStartTime(now)
    }

    class SleepAlarmThread(
        private val shouldStart: Boolean,
        private val context: Context,
        private val receiver: SleepServiceAlarmReceiver,
        private val pendingResult: BroadcastReceiver.PendingResult
    ) : Thread() {
        override fun run() {
            try {
                val migraineService = MigraineServiceFactory.migraineService
                // With no user, nothing is scheduled; finally still finishes the broadcast.
                if (migraineService.userId == -1L) return
                val sleepHabit = migraineService.findSleepHabit()
                // A start alarm that fires outside sleep time falls through to the stop path
                // below, which schedules the next start.
                if (shouldStart) {
                    val now = Calendar.getInstance()
                    if (SleepScheduleCalculator.isSleepTime(sleepHabit!!, now, true)) {
                        SleepDetectionSensorsService.startSleepDetection(context, sleepHabit)
                        Logger.log(
                            "sleep service started. Scheduling stop sleep service"
                        )
                        scheduleStopAlarm(sleepHabit)
                        return
                    }
                }
                Logger.log(
                    "Sleep tracker should stop alarm received. checking if sleep should be detected"
                )
                receiver.saveSleepHabit(sleepHabit!!)
                SleepDetectionSensorsService.stopSleepDetection(context)
                Logger.log("sleep service stopped. Scheduling start sleep service")
                scheduleStartAlarm(sleepHabit)
            } catch (e: Exception) {
                MainApplication.logError(tag, e)
            } finally {
                // Runs on every path, including early returns and exceptions, so the broadcast
                // taken with goAsync is always finished.
                pendingResult.finish()
            }
        }
    }
}
