/*
 * Keeps one alarm pending for the earliest upcoming doctor appointment that has not yet been
 * reminded, and posts a reminder notification when it fires. scheduleReminder searches the
 * repository on an IO coroutine for the first appointment after now whose id is not in a JSON list
 * kept in settings, then sets a wake-up alarm for 10:00 the day before it. The alarm broadcasts
 * back to this class; onReceive adds the id to that list, posts a notification that opens report
 * sharing for that date, and searches again from that appointment's time. On boot the alarm is
 * cancelled and rebuilt from the current time.
 */
package com.garbenor.migraineapp.notifications

import androidx.core.app.NotificationCompat
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import analytics.Analytics
import resources.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.extensions.isToday
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingActivity
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.comparisons.compareValues
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import services.garvodor.DoctorShareRequest
import di.DependencyInjection

/**
 * The class is both the scheduler and the alarm's receiver; alarms name it by class, so the
 * instance that sets an alarm need not be the one that receives it, and shared state lives only in
 * settings and the repository.
 */
class DoctorAppointmentReminderNotifierImpl : BroadcastReceiver(), DoctorAppointmentReminderNotifier, CoroutineScope {
    /**
     * SupervisorJob keeps one failed launch from cancelling later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val appContext by lazy { MainApplication.getAppContext() }

    private val reportSharingRepositoryLazy = DependencyInjection.inject(ReportSharingRepository::class.java)

    /**
     * Routes every launch in this class into the scope above.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private fun buildNotification(appointmentDate: Date): Notification {
        val intent = ReportSharingActivity.createIntent(appContext, appointmentDate)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Using the appointment time's hash as request code keeps pending intents for different
        // appointment times apart.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            appointmentDate.hashCode(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        )

        val appointmentTimeFormatted = DateTimeUtils.formatTime(appContext, appointmentDate)
        val appointmentDateFormatted = DateTimeUtils.formatMonthDay(appointmentDate)
        // Today's appointments show only the time; others show time and month-day.
        val appointmentTil = if (appointmentDate.isToday()) {
            appContext.getString(R.string.doctor_appointment_reminder_last_line_1, appointmentTimeFormatted)
        } else {
            appContext.getString(
                R.string.doctor_appointment_reminder_last_line_2,
                appointmentTimeFormatted, appointmentDateFormatted
            )
        }
        val notification = MigraineNotificationChannelManager(appContext)
            .doctorAppointmentReminderNotificationBuilder()
            .setLargeIcon(BitmapFactory.decodeResource(appContext.resources, R.drawable.notificationLargeIcon))
            .setSmallIcon(R.drawable.notificationSmallIcon)
            .setContentTitle(appContext.getString(R.string.doctor_appointment_reminder_title))
            .setContentText(appointmentTil)
            .setAutoCancel(true).setColor(appContext.getColor(R.color.notificationColor)).setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setStyle(
                NotificationCompat.BigTextStyle().setBigContentTitle(appContext.getString(R.string.doctor_appointment_reminder_title))
                    .bigText(appointmentTil)
            )
            .build()

        // Set on the built notification, so these LED values override whatever the channel builder
        // set.
        notification.ledARGB = 0x00FFFFFF
        notification.ledOffMS = 0
        notification.ledOnMS = 0
        return notification
    }

    private suspend fun findUpcomingDoctorSharedRequest(onDate: Date, firedIds: List<String>): DoctorShareRequest? {
        // isAfter compares instants, so UTC here does not change which requests match.
        val onZonedDate = onDate.toInstant().atZone(ZoneId.of("UTC"))
        val repository = getReportSharingRepository()
        // Sorted ascending, the first match is the earliest strictly after onDate. Example: from
        // 14:30 on the 12th, with 14:30 on the 12th, a fired 09:00 on the 13th and 16:00 on the
        // 14th, the pick is 16:00 on the 14th.
        return repository.getDoctorShareRequests()
            .sortedWith(AppointmentTimeComparator())
            .firstOrNull { request ->
                request.doctorAppointmentTime.isAfter(onZonedDate) && !firedIds.contains(request.id)
            }
    }

    private fun loadFiredAppointmentIds(): List<String> {
        val prefs = SettingsRepositoryFactory.instance
        // A missing key reads as an empty JSON array.
        val json = prefs.getString(PREF_FIRED_APPOINTMENT_NOTIFICATIONS_IDS, "[]") ?: "[]"
        // Unparseable JSON yields an empty list, making every appointment eligible again.
        return try {
            Gson().fromJson<List<String>>(
                json,
                object : TypeToken<List<String>>() {}.type
            ) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun getReportSharingRepository() = reportSharingRepositoryLazy.value

    private fun scheduleReminderAfterDate(onDate: Date): Job {
        return launch(Dispatchers.IO) {
            try {
                val firedIds = loadFiredAppointmentIds()
                // With no match no alarm is set, and any alarm already pending is left as it is.
                val requestToSchedule = findUpcomingDoctorSharedRequest(onDate, firedIds) ?: return@launch
                // Changing the zone keeps the instant, which is all a Date holds.
                val appointmentTime = Date.from(
                    requestToSchedule.doctorAppointmentTime
                        .withZoneSameInstant(ZoneId.systemDefault()).toInstant()
                )
                setReminderAlarm(appointmentTime, requestToSchedule.id)
            } catch (e: Exception) {
                // Failures are reported and swallowed, so a failed search leaves no new alarm.
                MainApplication.reportExceptionToCrashlytics(DoctorAppointmentReminderNotifierImpl::class.java.name, e)
            }
        }
    }

    private fun setReminderAlarm(appointmentTime: Date, clientId: String) {
        val reminderTime = getReminderTime(appointmentTime)
        val intent = Intent(appContext, DoctorAppointmentReminderNotifierImpl::class.java)
        intent.putExtra(INTENT_EXTRA_DOCTOR_APPOINTMENT_DATE, appointmentTime.time)
        intent.putExtra(INTENT_EXTRA_DOCTOR_APPOINTMENT_CLIENT_ID, clientId)

        // The fixed request code is shared with cancelReminder; extras are not part of
        // PendingIntent matching, so both address the same broadcast.
        val pendingIntent = PendingIntent.getBroadcast(
            appContext,
            DOCTOR_APPOINTMENT_NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        )

        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP uses wall-clock time and wakes the device; a reminder time already past is
        // delivered promptly.
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.time, pendingIntent)
    }

    override fun scheduleReminder() {
        scheduleReminderAfterDate(Date())
    }

    override fun cancelReminder() {
        val intent = Intent(appContext, DoctorAppointmentReminderNotifierImpl::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            appContext,
            DOCTOR_APPOINTMENT_NOTIFICATION_ID,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        )

        // Both the PendingIntent and the alarm are cancelled, covering an alarm set by another
        // receiver instance.
        pendingIntent.cancel()

        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Shows nothing: it takes appointmentId out of the fired list, so the next search can pick
     * that appointment again.
     */
    override fun showReminder(appointmentId: String) {
        val prefs = SettingsRepositoryFactory.instance
        val json = prefs.getString(PREF_FIRED_APPOINTMENT_NOTIFICATIONS_IDS, "[]") ?: "[]"
        val firedIds: MutableList<String> = try {
            Gson().fromJson<MutableList<String>>(
                json,
                object : TypeToken<MutableList<String>>() {}.type
            ) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }

        // The list is written back only when the id was present.
        if (firedIds.remove(appointmentId)) {
            prefs.edit()
                .putString(PREF_FIRED_APPOINTMENT_NOTIFICATIONS_IDS, Gson().toJson(firedIds))
                .apply()
        }
    }

    /**
     * Example: an appointment at 14:30 on the 12th gives 10:00 on the 11th; one at 00:30 on the
     * 1st rolls back into the previous month's last day.
     */
    fun getReminderTime(appointmentTime: Date): Date {
        // Get local appointment time and reduce the date by 1 at 10am device local time
        return Calendar.getInstance().also {
            it.time = appointmentTime
            it.add(Calendar.DAY_OF_MONTH, -1)
            it.set(Calendar.HOUR_OF_DAY, 10)
            it.set(Calendar.MINUTE, 0)
            it.set(Calendar.SECOND, 0)
            it.set(Calendar.MILLISECOND, 0)
        }.time
    }

    override fun onReceive(context: Context, intent: Intent) {
        val migraineService = MigraineServiceFactory.migraineService
        val userId = migraineService.getUserId()
        // A user id of -1 stops all handling, including boot rescheduling.
        if (userId == -1L) return

        val intentAction = intent.action
        // Cancel first, then schedule from now, so the boot path leaves at most one pending alarm.
        if (Intent.ACTION_BOOT_COMPLETED == intentAction) {
            cancelReminder()
            scheduleReminder()
            return
        }

        // A missing extra gives the epoch, so the notification would show that date.
        val appointmentDate = Date(intent.getLongExtra(INTENT_EXTRA_DOCTOR_APPOINTMENT_DATE, 0))
        val appointmentClientId = intent.getStringExtra(INTENT_EXTRA_DOCTOR_APPOINTMENT_CLIENT_ID)
        if (!appointmentClientId.isNullOrEmpty()) {
            // The id is appended without a duplicate check, so the stored list can grow with
            // repeats.
            val firedIds = loadFiredAppointmentIds().toMutableList()
            firedIds.add(appointmentClientId)
            SettingsRepositoryFactory.instance
                .edit()
                .putString(PREF_FIRED_APPOINTMENT_NOTIFICATIONS_IDS, Gson().toJson(firedIds))
                .apply()
        }

        // Built after the fired list is written, so the id is recorded even if posting later
        // fails.
        val notification = buildNotification(appointmentDate)

        Analytics.sendEventToAnalytics(
            DoctorAppointmentReminderNotifierImpl::class.java.simpleName,
            "notification",
            "notification_shown",
            "doctor-appointment-reminder-notification-shown"
        )
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Keyed by the appointment time's hash, so two appointments at the same instant share one
        // notification slot.
        notificationManager.notify(appointmentDate.hashCode(), notification)

        // Searching from this appointment's time finds the next appointment after it, however
        // close. For example, firing for 14:30 on the 12th searches from 14:30 on the 12th.
        scheduleReminderAfterDate(appointmentDate)
    }

    companion object {
        /**
         * Used as the alarm's PendingIntent request code, not as the notification id.
         */
        private const val DOCTOR_APPOINTMENT_NOTIFICATION_ID: Int = 200000
        private const val INTENT_EXTRA_DOCTOR_APPOINTMENT_DATE = "doctor_appointment_date"
        private const val INTENT_EXTRA_DOCTOR_APPOINTMENT_CLIENT_ID = "doctor_appointment_client_id"
        /**
         * Holds a JSON array of appointment ids whose reminders have fired.
         */
        private const val PREF_FIRED_APPOINTMENT_NOTIFICATIONS_IDS = "PREF_FIRED_APPOINTMENT_NOTIFICATIONS_IDS"
    }

    /**
     * compareValues orders null requests or times before any time.
     */
    private class AppointmentTimeComparator : Comparator<DoctorShareRequest?> {
        override fun compare(o1: DoctorShareRequest?, o2: DoctorShareRequest?): Int {
            return compareValues(o1?.doctorAppointmentTime, o2?.doctorAppointmentTime)
        }
    }
}
