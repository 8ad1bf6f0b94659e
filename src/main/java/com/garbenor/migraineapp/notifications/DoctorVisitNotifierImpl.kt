/*
 * Schedules a reminder notification two hours before the next doctor appointment and shows it when
 * the alarm fires. scheduleDoctorVisitNotification takes the given request, or looks one up on an
 * IO coroutine. It turns the zoned appointment time into a Date, and scheduleNotification sets an
 * RTC_WAKEUP alarm whose broadcast returns to onReceive on this same receiver. When that action
 * fires, onReceive shows the notification and stores today's date in settings, which blocks a
 * second notification the same day. It then looks up the next request from the following midnight
 * and schedules it. After boot it cancels the pending alarm and schedules the next request again.
 */
package com.garbenor.migraineapp.notifications

import androidx.core.app.NotificationCompat
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import app.resources.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.async
import com.garbenor.migraineapp.util.extensions.getAlarmManager
import com.garbenor.migraineapp.util.extensions.getNotificationManager
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.garvodor.DoctorShareRequest
import di.DependencyInjection

class DoctorVisitNotifierImpl : BroadcastReceiver(), DoctorVisitNotifier {

    /**
     * Resolved only on first access through getReportSharingRepository, because Kotlin Lazy defers
     * the injection until value is read.
     */
    private val reportSharingRepository: Lazy<ReportSharingRepository> =
        DependencyInjection.inject(ReportSharingRepository::class.java)

    /**
     * Returns the trigger time in millis: 2 hours before the doctor's appointment time.
     */
    private fun twoHoursBeforeMillis(appointmentTime: Date): Long {
        return Calendar.getInstance().apply {
            time = appointmentTime
            // Adding to HOUR shifts by whole hours and can cross midnight. For example, a 15:30
            // appointment triggers at 13:30, and a 01:00 appointment triggers at 23:00 the day
            // before.
            add(Calendar.HOUR, -2)
        }.timeInMillis
    }

    /**
     * Compares the stored date string with today's date in the default time zone. A missing value
     * yields the empty default and never matches, and any exception counts as not fired, so the
     * notification is shown.
     */
    private fun hasFiredToday(): Boolean {
        return try {
            val pref = SettingsRepositoryFactory.instance
            val lastDate = pref.getString(PREF_LAST_DATE_DOCTOR_VISIT_FIRED, "")
            lastDate == SimpleDateFormat("yyyy/MM/dd").format(Date())
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun scheduleNotification(context: Context, date: Date) {
        val triggerAtMillis = twoHoursBeforeMillis(date)
        // The extra carries the trigger time, which showNotification uses as the notification's
        // "when" timestamp.
        val intent = Intent(context, DoctorVisitNotifierImpl::class.java).apply {
            action = ACTION_DOCTOR_VISIT_REMINDER_FIRED
            putExtra("reminder_time", triggerAtMillis)
        }
        // The request code and action match cancelDoctorVisitNotification's intent. PendingIntent
        // matching ignores extras, so that method can cancel this alarm.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_DOCTOR_VISIT_REMINDER,
            intent,
            PENDING_INTENT_FLAGS
        )
        withContext(Dispatchers.Main) {
            val alarmManager = context.getAlarmManager()
            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent
            )
        }
    }

    /**
     * Writes the same "yyyy/MM/dd" format that hasFiredToday compares against, so both must change
     * together.
     */
    private fun markFiredToday() {
        val today = SimpleDateFormat("yyyy/MM/dd").format(Date())
        SettingsRepositoryFactory.instance.edit {
            putString(PREF_LAST_DATE_DOCTOR_VISIT_FIRED, today)
        }
    }

    internal fun getReportSharingRepository(): ReportSharingRepository {
        return reportSharingRepository.value
    }

    private fun showNotification(context: Context, reminderTimeMillis: Long) {
        if (hasFiredToday()) return

        val mainScreenIntent = MainScreenHelper.createStartIntent(context)
        // CLEAR_TOP removes any activities above an existing main screen instead of stacking a new
        // copy on top of them.
        mainScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_DOCTOR_VISIT_NOTIFICATION,
            mainScreenIntent,
            PENDING_INTENT_FLAGS
        )
        val channelManager = MigraineNotificationChannelManager(context)
        val builder = channelManager.doctorAppointmentReminderNotificationBuilder()
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.notificationImage
                )
            )
            .setContentTitle(context.getString(R.string.doctorVisitReminderTitle))
            .setContentText(context.getString(R.string.doctorVisitReminderText))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(context.getString(R.string.doctorVisitReminderTitle))
                    .bigText(context.getString(R.string.doctorVisitReminderText))
            )
            .setSmallIcon(R.drawable.notificationIcon)
            .setAutoCancel(true)
            .setColor(context.getColor(R.color.notificationColor))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setShowWhen(reminderTimeMillis > 0)
            .setWhen(reminderTimeMillis)
            .setContentIntent(pendingIntent)

        val notificationManager = context.getNotificationManager()
        notificationManager.notify(DOCTOR_VISIT_NOTIFICATION_ID, builder.build())
    }

    override fun cancelDoctorVisitNotification(context: Context) {
        // Only the component and action are rebuilt. That is enough to match the PendingIntent
        // from scheduleNotification, because the extra does not take part in matching.
        val intent = Intent(context, DoctorVisitNotifierImpl::class.java).apply {
            action = ACTION_DOCTOR_VISIT_REMINDER_FIRED
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_DOCTOR_VISIT_REMINDER,
            intent,
            PENDING_INTENT_FLAGS
        )
        pendingIntent.cancel()
        val alarmManager = context.getAlarmManager()
        alarmManager.cancel(pendingIntent)
    }

    override fun scheduleDoctorVisitNotification(
        contextParameter: Context?,
        doctorShareRequest: DoctorShareRequest?
    ) {
        // With no usable context, the method returns silently and nothing is scheduled.
        val context: Context = try {
            contextParameter ?: MainApplication.getAppContext()
        } catch (e: Exception) {
            return
        }
        // Each call creates its own scope, and the repository lookup and date conversion run on
        // the IO dispatcher.
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch(Dispatchers.IO) {
            val cal = Calendar.getInstance()
            // The lookup receives the time two hours from now. Its trigger time, two hours before
            // the appointment, is then meant to land at or after the present.
            cal.add(Calendar.HOUR_OF_DAY, 2)
            val date = cal.time
            // A request passed in skips the lookup entirely. If the lookup finds nothing, the
            // coroutine ends without scheduling.
            val request: DoctorShareRequest = doctorShareRequest ?: (getReportSharingRepository().findNexDoctorShareRequest(
                date
            ) ?: return@launch)

            // withZoneSameInstant keeps the instant, so the chosen zone does not change the
            // resulting Date.
            val appointmentDate = Date.from(
                request.doctorAppointmentTime.withZoneSameInstant(ZoneId.systemDefault())
                    .toInstant()
            )
            scheduleNotification(context, appointmentDate)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        when (intent.action) {
            ACTION_DOCTOR_VISIT_REMINDER_FIRED -> {
                val reminderTime = intent.getLongExtra("reminder_time", 0L)
                showNotification(context, reminderTime)
                // The day is marked only after showNotification, which itself checks the same
                // mark.
                markFiredToday()

                async {
                    val repository = getReportSharingRepository()
                    val calendar = Calendar.getInstance()
                    // The next lookup starts at the following midnight, or at now plus two hours
                    // if that is later. At 13:00 it starts at 00:00 tomorrow. At 23:00 it starts
                    // at 01:00 tomorrow, because 01:00 is after midnight.
                    calendar.add(Calendar.DATE, 1)
                    calendar.set(Calendar.HOUR_OF_DAY, 0)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    val twoHoursAhead = Calendar.getInstance()
                    twoHoursAhead.add(Calendar.HOUR_OF_DAY, 2)
                    if (twoHoursAhead.after(calendar)) calendar.time = twoHoursAhead.time
                    val date = calendar.time
                    repository.findNexDoctorShareRequest(date)?.let {
                        // Passing the found request makes scheduleDoctorVisitNotification skip its
                        // own lookup.
                        scheduleDoctorVisitNotification(context, it)
                    }
                }
            }
            // Alarms are cleared by a reboot, so the next request is looked up from the current
            // time and scheduled again.
            Intent.ACTION_BOOT_COMPLETED -> {
                async {
                    val repository = getReportSharingRepository()
                    val calendar = Calendar.getInstance()
                    val date = calendar.time
                    repository.findNexDoctorShareRequest(date)?.let {
                        cancelDoctorVisitNotification(context)
                        scheduleDoctorVisitNotification(context, it)
                    }
                }
            }
        }
    }

    companion object {
        private const val ACTION_DOCTOR_VISIT_REMINDER_FIRED =
            "com.garbenor.migraineapp.ACTION_DOCTOR_VISIT_REMINDER_FIRED"
        private const val PREF_LAST_DATE_DOCTOR_VISIT_FIRED = "PREF_LAST_DATE_DOCTOR_VISIT_FIRED"
        /**
         * The broadcast and the activity PendingIntent use different request codes so that neither
         * replaces or cancels the other.
         */
        private const val REQUEST_CODE_DOCTOR_VISIT_REMINDER = 200002
        private const val REQUEST_CODE_DOCTOR_VISIT_NOTIFICATION = 200003
        /**
         * A fixed ID makes each new reminder replace the previous one.
         */
        private const val DOCTOR_VISIT_NOTIFICATION_ID = 11111
        /**
         * A ONE_SHOT PendingIntent can be sent only once, and IMMUTABLE stops other senders from
         * filling in the intent.
         */
        private const val PENDING_INTENT_FLAGS = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
    }
}
