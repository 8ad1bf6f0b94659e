/*
 * Shows an ongoing notification with a running chronometer while a medication intake timer runs,
 * and removes it when the timer stops or the medication is taken. The listener callbacks come in
 * as start, then stop or taken; all three compute the same kind of hash-based ID, so cancel calls
 * hit the notification that onTimerStarted posted. Tapping the notification opens the medication
 * wizard step for the related migraine event.
 */
package com.garbenor.migraineapp.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import analytics.Analytics
import resources.R
import com.garbenor.migraineapp.util.extensions.toPrettyString
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter
import com.garbenor.migraineapp.view.wizard.activity.MedicationStepContext
import com.garbenor.migraineapp.view.wizard.activity.MedicationWizardStepActivity
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import java.util.Date
import services.migraine.healthlog.MedicationIntakeLog
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.TimerLog

class MedicationTimerNotifier(private val context: Context) : MedicationLogListener {
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun getMedicationNotificationId(entity: MedicationIntakeLogEntity): Int {
        // Returns 0 when the entity has no medication or the medication has no clientId, so all
        // such entities cancel the same ID 0.
        return entity.medication?.clientId?.hashCode() ?: 0
    }

    /**
     * onTimerStarted posts and onTimerStopped cancels under this ID, so the notification shows while
     * the timer runs.
     */
    private fun getTimerNotificationId(log: TimerLog): Int {
        return log.npcId.hashCode()
    }

    override fun onTimerStopped(timerLog: TimerLog) {
        notificationManager.cancel(getTimerNotificationId(timerLog))
    }

    override fun onTimerStarted(timerLog: TimerLog) {
        // Only medication intake logs get a notification; onTimerStopped still cancels by ID for
        // any timer log.
        if (timerLog !is MedicationIntakeLog) return

        // Opens the wizard on the dosage overlay; the related event ID is put under both a
        // lowercase and an uppercase key.
        val intent = Intent(context, MedicationWizardStepActivity::class.java)
            .putExtra("open_medication_dosage_overlay", true)
            .putExtra("migraine_event_id", timerLog.relationClientId)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("MIGRAINE_EVENT_ID", timerLog.relationClientId)
            .putExtra("migraine_event_medication_intake", timerLog.medication.clientId)
            .putExtra(
                "STEP_CONTEXT_FACTORY_KEY",
                MedicationStepContext.Factory()
            )

        // Same notification ID per timer
        val notificationId = getTimerNotificationId(timerLog)

        // The notification ID doubles as the request code, so each timer gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same timer is
        // posted again.
        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntent(intent)
            getPendingIntent(
                notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        // Title and text line: the quantity's pretty string, then "x ", then the medication's
        // display name.
        val contentText = timerLog.quantity.toPrettyString() + "x " +
                MedicationSummaryFormatter.medicationDisplayName(timerLog.medication)


        val timerRemoteView = RemoteViews(context.packageName, R.layout.medicationTimerNotification).apply {
            setTextViewText(R.id.medicationTimerText, contentText)
            // The chronometer counts from base on the elapsedRealtime clock, so the wall-clock
            // time since the timer started is subtracted: a timer started 90 000 ms ago gets base
            // elapsedRealtime() - 90 000 and shows 01:30, counting up.
            setChronometer(
                R.id.medicationTimerChronometer,
                /* base = */ SystemClock.elapsedRealtime() -
                        (Date().time - timerLog.dateTime.time),
                /* format = */ null,
                /* started = */ true
            )
        }

        // Ongoing and not auto-cancelled, so neither tapping nor swiping removes it; only the
        // cancel calls in this class do. setWhen uses the timer's start time, not the time of
        // posting.
        val notification =
            MigraineNotificationChannelManager(context).migraineMedicationNotificationBuilder()
                .setSmallIcon(R.drawable.medicationNotificationIcon)
                .setWhen(timerLog.dateTime.time)
                .setShowWhen(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(contentText)
                .setContentIntent(pendingIntent)
                .setCustomContentView(timerRemoteView)
                .setCustomBigContentView(timerRemoteView)
                .setOngoing(true)
                .build()
        Analytics.sendEventToAnalytics(
            MedicationTimerNotifier::class.java.simpleName,
            "notification", "notification_shown", "medication-timer-notification-shown"
        )
        // Posting again under an existing ID replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(notificationId, notification)
    }

    override fun onMedicationTaken(medicationIntakeLogEntity: MedicationIntakeLogEntity) {
        // The same ID the timer's notification was posted under: a MedicationIntakeLog's npcId is its
        // medication's clientId.
        notificationManager.cancel(getMedicationNotificationId(medicationIntakeLogEntity))
    }
}
