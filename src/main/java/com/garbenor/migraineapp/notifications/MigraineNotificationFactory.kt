/*
 * Builds the ongoing-migraine notification for a running migraine event, together with its action
 * buttons. buildActions turns the wizard step settings into Action entries, and each entry carries
 * a PendingIntent that opens the migraine wizard on a given sub-screen. createBestNotification
 * then picks one of two forms: the platform Notification.Builder form with a chronometer on API 34
 * and up when liveUpdate is set, or the NotificationCompat form otherwise. Both forms share
 * buildContentText and createContentIntent, so the text and the tap target are the same whichever
 * path runs.
 */
package com.garbenor.migraineapp.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import app.migraine.wizard.MigraineWizardIntents
import app.resources.R
import com.garbenor.service.migraine.MigraineNotificationChannelManager
import com.garbenor.service.migraine.MigraineNotificationChannelMapper
import com.garbenor.service.migraine.MigraineServiceFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import services.migraine.MigraineEvent
import services.migraine.wizard.WizardStepType

object MigraineNotificationFactory {

    /**
     * One notification button: the wizard step it belongs to, the visible label and the intent
     * fired on tap. Both builders add these buttons in list order.
     */
    data class Action(
        val type: WizardStepType,
        val label: String,
        val pendingIntent: PendingIntent,
    )

    fun buildContentText(
        context: Context,
        migraineEvent: MigraineEvent,
        liveUpdate: Boolean,
    ): String {
        /**
         * The start time is read through a Calendar in the device's default time zone, so hour,
         * minute, month and day are all local values.
         */
        val tempCal = Calendar.getInstance()
        tempCal.time = migraineEvent.startTime
        /**
         * Formats a 24-hour, zero-padded clock time, so 9:05 in the morning becomes "09:05".
         */
        val time = String.format("%02d:%02d", tempCal[Calendar.HOUR_OF_DAY], tempCal[Calendar.MINUTE])
        val month = SimpleDateFormat("MMM", Locale.getDefault()).format(tempCal.time)
        val day = tempCal[Calendar.DATE]

        // Without live updates the text shows the elapsed time; live updates show the start time next to a chronometer
        return if (!liveUpdate) {
            val delta = System.currentTimeMillis() - migraineEvent.startTime.time
            val hours = TimeUnit.MILLISECONDS.toHours(delta)
            // Shows whole hours once at least one has passed, otherwise whole minutes, both
            // truncated: 119 minutes gives 1 and 45 minutes gives 45.
            val displayValue = if (hours > 0) hours else TimeUnit.MILLISECONDS.toMinutes(delta)

            context.getString(R.string.elapsedTime, displayValue)
        } else {
            context.getString(
                R.string.startedAt,
                HtmlCompat.fromHtml(context.getString(R.string.startDateTime, month, day, time), 0)
            )
        }
    }

    /**
     * Uses the sub-screen number as the request code, so buttons with different sub-screens get
     * separate PendingIntents. Otherwise FLAG_UPDATE_CURRENT would overwrite one shared intent's
     * extras with those of the last button built.
     */
    private fun createStartPendingIntent(
        context: Context,
        migraineEventId: String?,
        subScreen: Int,
        buttonName: String?,
    ): PendingIntent {
        val startMigraineWizardActivityIntent = MigraineWizardIntents.createNotificationStartIntent(context)
            .putExtra("WIZARD_STARTED", false)
            .apply {
                // A null or empty id is left out of the extras rather than stored as blank.
                if (!migraineEventId.isNullOrEmpty()) {
                    putExtra("MIGRAINE_EVENT_ID", migraineEventId)
                }
                // NEW_TASK together with CLEAR_TASK starts the wizard in a fresh task and removes
                // any activities already in that task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("FROM_RUNNING_MIGRAINE_NOTIFICATION_OPEN_SUB_SCREEN", subScreen)
                if (!buttonName.isNullOrEmpty()) {
                    putExtra("FROM_RUNNING_MIGRAINE_NOTIFICATION_BUTTON_NAME", buttonName)
                }
            }

        return PendingIntent.getActivity(
            context,
            subScreen,
            startMigraineWizardActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Uses request code 0 and no extras, which keeps it apart from the button request codes 6, 3
     * and 2.
     */
    fun createContentIntent(context: Context): PendingIntent {
        val startMigraineWizardActivityIntent = MigraineWizardIntents.createNotificationStartIntent(context)
        return PendingIntent.getActivity(
            context,
            0,
            startMigraineWizardActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun buildActions(context: Context, migraineEvent: MigraineEvent): List<Action> {
        // A step whose settings entry is marked hidden loses its button, while a step with no
        // entry at all keeps it. The label text is used both as the button text and as the
        // button-name extra.
        val wizardSettings = MigraineServiceFactory.migraineService.getWizardStepSettings()
        // Step type, button label and the sub-screen the button opens
        val actionDefs = listOf(
            Triple(WizardStepType.SYMPTOMS, R.string.symptoms, 6),
            Triple(WizardStepType.MEDICATION, R.string.medication, 3),
            Triple(WizardStepType.RELIEFS, R.string.reliefs, 2),
        )
        return actionDefs.mapNotNull { (type, labelRes, subScreenValue) ->
            val setting = wizardSettings[type]
            if (setting != null && setting.isHidden) {
                null
            } else {
                Action(
                    type = type,
                    label = context.getString(labelRes),
                    pendingIntent = createStartPendingIntent(
                        context,
                        migraineEvent.clientId,
                        subScreenValue,
                        context.getString(labelRes),
                    ),
                )
            }
        }
    }

    /**
     * Returns the builder without building it, so the caller can still change it. With liveUpdate
     * the notification stays ongoing and is not dismissed on tap; without it, a tap dismisses it
     * and it is not pinned.
     */
    fun createNotification(
        context: Context,
        migraineEvent: MigraineEvent,
        liveUpdate: Boolean,
        actions: List<Action> = emptyList(),
    ): NotificationCompat.Builder {
        val contentText = buildContentText(context, migraineEvent, liveUpdate)
        val contentIntent = createContentIntent(context)

        val builder = MigraineNotificationChannelManager(context)
            .ongoingMigraineNotificationBuilder()
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.largeIcon))
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setSmallIcon(R.drawable.notificationIcon)
            .setContentTitle(context.getString(R.string.ongoingMigraineTitle))
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setShowWhen(true)
            .setWhen(migraineEvent.startTime.time)
            .setAutoCancel(!liveUpdate)
            .setOngoing(liveUpdate)
            .setOnlyAlertOnce(true)
            .setColor(context.getColor(R.color.notificationColor))

        // Icon id 0 adds the button without an icon.
        actions.forEach { action ->
            builder.addAction(0, action.label, action.pendingIntent)
        }

        return builder
    }

    fun createBestNotification(
        context: Context,
        migraineEvent: MigraineEvent,
        liveUpdate: Boolean,
        actions: List<Action> = emptyList(),
    ): Notification {
        // On older devices a live update goes through the compat path. That path shows the
        // start-time text but sets no chronometer.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && liveUpdate) {
            createLiveUpdateNotification(context, migraineEvent, actions)
        } else {
            createNotification(context, migraineEvent, liveUpdate, actions).build()
        }
    }

    fun createLiveUpdateNotification(
        context: Context,
        migraineEvent: MigraineEvent,
        actions: List<Action> = emptyList(),
    ): Notification {
        val contentText = buildContentText(context, migraineEvent, liveUpdate = true)
        val contentIntent = createContentIntent(context)

        // Requires API 31 or higher for setForegroundServiceBehavior, which createBestNotification
        // guarantees by calling this only on API 34 and up. With setUsesChronometer, setWhen at
        // the migraine start and countdown off, the chronometer counts up the elapsed time.
        val builder = Notification.Builder(context, MigraineNotificationChannelMapper.OngoingMigraineNotification.getChannelId())
            .setContentTitle(context.getString(R.string.ongoingMigraineTitle))
            .setContentText(contentText)
            .setSmallIcon(R.drawable.notificationIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.largeIcon))
            .setOngoing(true)
            .setColor(context.getColor(R.color.notificationColor))
            .setAutoCancel(false)
            .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
            .setContentIntent(contentIntent)
            .setOnlyAlertOnce(true)
            .setStyle(Notification.BigTextStyle().bigText(contentText))
            .setUsesChronometer(true)
            .setWhen(migraineEvent.startTime.time)
            .setChronometerCountDown(false)

        actions.forEach { action ->
            builder.addAction(
                Notification.Action.Builder(null, action.label, action.pendingIntent).build()
            )
        }

        return builder.build()
    }
}
