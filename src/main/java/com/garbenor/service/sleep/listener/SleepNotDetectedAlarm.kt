/*
 * Posts a daily reminder when no sleep has been recorded since the user's usual bedtime, and lets
 * the user tap it to open the daily record screen. `schedule()` starts `ScheduleAlarmThread`,
 * which registers a repeating broadcast aimed at this receiver two hours after the sleep habit's
 * wake time. When the broadcast arrives, `onReceive` starts `NotificationThread`. That thread
 * stops unless automatic sleep detection is on, this device owns the habit, and no sleep ended
 * after the habit's sleep time. Posting and cancelling share one fixed notification ID, so a new
 * post replaces the old one and `cancelSleepNotDetectedNotification()` removes it.
 */
package com.garbenor.service.sleep.listener

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic
import resources.R
import services.event.Event
import services.sleep.SleepHabit

open class SleepNotDetectedAlarm : BroadcastReceiver() {

    /**
     * Open so a subclass can supply another service; both `hasSleptSince` and `NotificationThread`
     * read the service through this property.
     */
    open val migraineService: MigraineService
        get() = MigraineServiceFactory.migraineService

    private fun hasSleptSince(sleepHabit: SleepHabit): Boolean {
        val migraineService = migraineService
        val lastSleep: Event<*>? = migraineService.findLastSleep()
        val sleepTimeCalendar = sleepHabit.sleepTimeCalendar
        // With no recorded sleep this is false, so the reminder is posted. It is true only when
        // the last sleep ended strictly after the habit's sleep time.
        return if (lastSleep == null) false else lastSleep.endTime.after(sleepTimeCalendar.getTime())
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The lookups and the notification build run on a new thread, so `onReceive` returns at
        // once.
        NotificationThread(context, this).start()
    }

    companion object {

        private val tag = SleepNotDetectedAlarm::class.java.name

        @JvmStatic
        fun cancelSleepNotDetectedNotification() {
            cancelNotification()
        }

        @JvmStatic
        fun getNotificationIntent(flag: Int): PendingIntent {
            return createNotificationIntent(flag)
        }

        @JvmStatic
        fun schedule() {
            scheduleAlarm()
        }

        /**
         * Shared by `postNotification` and `cancelNotification`, so there is at most one of these
         * notifications at a time.
         */
        private const val NOTIFICATION_ID = 1_000_000

        /**
         * Null when the application has no current context; posting and cancelling then do
         * nothing.
         */
        private val notificationManager: NotificationManager?
            get() {
                val context = MainApplication.currentContext
                return if (context != null) context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager? else null
            }

        private fun postNotification(notification: Notification) {
            notificationManager?.notify(NOTIFICATION_ID, notification)
        }

        private fun cancelNotification() {
            notificationManager?.cancel(NOTIFICATION_ID)
        }

        private fun createNotificationIntent(flag: Int): PendingIntent {
            val context = MainApplication.getApplicationContext()
            // Request code 0 with this activity intent means later calls match the same
            // PendingIntent. With FLAG_UPDATE_CURRENT, its extras are replaced rather than a
            // second one being created.
            val intent: Intent? = DailyRecordActivity.createStartIntent(context!!, null, NOTIFICATION_ID, "sleep-not-detected-click-notification")
            return PendingIntent.getActivity(context, 0, intent, flag)
        }

        private fun scheduleAlarm() {
            ScheduleAlarmThread().start()
        }

        class ScheduleAlarmThread : Thread() {
            override fun run() {
                val context = MainApplication.currentContext
                val sleepHabit = MigraineServiceFactory.migraineService.findSleepHabit()
                if (sleepHabit == null) {
                    return
                }
                val awakeHour = sleepHabit.awakeHour
                val awakeMinute = sleepHabit.awakeMinute
                val dayMills = AlarmManager.INTERVAL_DAY
                // 2 × 60 × 60 × 1000 = 7,200,000 ms.
                val twoHoursAfterAwakeTimeMills = 2 * 60 * 60 * 1000L
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, awakeHour)
                cal.set(Calendar.MINUTE, awakeMinute)
                cal.set(Calendar.SECOND, 0)
                cal.set(Calendar.MILLISECOND, 0)
                // Example: a wake time of 07:30 gives a first trigger at today's 09:30. If it is
                // already 10:00, the next line moves the trigger to tomorrow's 09:30.
                var firstOccurrence = cal.getTimeInMillis() + twoHoursAfterAwakeTimeMills
                if (firstOccurrence < System.currentTimeMillis()) {
                    // Adds one day (86,400,000 ms), so the first trigger is never in the past.
                    firstOccurrence += dayMills
                }
                val intent = Intent(context, SleepNotDetectedAlarm::class.java)
                val pi = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val alarmManager =  context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Drops any alarm registered with a matching intent, so calling `schedule()`
                // repeatedly leaves a single repeating alarm.
                alarmManager.cancel(pi)
                // RTC does not wake a sleeping device, and inexact repeating lets the system batch
                // alarms, so the actual firing time can drift from `firstOccurrence`.
                alarmManager.setInexactRepeating(
                    AlarmManager.RTC,
                    firstOccurrence,
                    dayMills,
                    pi
                )
                DateFormat.getDateTimeInstance().format(Date(firstOccurrence))
            }
        }

        class NotificationThread(
            private val context: Context,
            private val sleepNotDetectedAlarm: SleepNotDetectedAlarm
        ) : Thread() {
            override fun run() {
                val mBuilder: NotificationCompat.Builder
                val notificationChannelManager =
                    MigraineNotificationChannelManager(context)
                val migraineService = sleepNotDetectedAlarm.migraineService
                val sleepHabit = migraineService.findSleepHabit()
                // There is no reminder when no habit is stored or automatic detection is off.
                if (sleepHabit == null || !sleepHabit.isAutomaticSleepDetection()) {
                    return
                }
                val deviceId = DeviceInfo.getDeviceInfoFetcher(context).getDeviceId()
                // Only the device recorded on the habit posts the reminder, so other devices
                // sharing the habit stay silent.
                if (deviceId != sleepHabit.deviceId) {
                    return
                }
                // A sleep that ended after the habit's sleep time means detection worked, so no
                // reminder is posted.
                if (sleepNotDetectedAlarm.hasSleptSince(sleepHabit)) {
                    return
                }
                val appContext = MainApplication.currentContext
                val intent: PendingIntent
                intent = createNotificationIntent(PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                mBuilder = notificationChannelManager.sleepNotDetectedBuilder()
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            appContext!!.getResources(),
                            R.drawable.ic_large_notification
                        )
                    )
                    .setSmallIcon(R.mipmap.ic_notification)
                    .setContentTitle(appContext.getString(R.string.sleep_not_detected_title))
                    .setContentText(appContext.getString(R.string.sleep_not_detected_text))
                    .setContentIntent(intent)
                    .setAutoCancel(true)
                    .setShowWhen(false)
                    .setColor(appContext.getColor(R.color.notification_accent))
                    .setGroup("SLEEP_NOT_DETECTED")
                val notification = mBuilder.build()
                postNotification(notification)
            }
        }
    }
}
