/*
 * Keeps the user informed about a migraine attack that has not ended, following a stored
 * preference: NO, PERIODICALLY or PERSISTENTLY. As a BroadcastReceiver it handles boot completion
 * and its own reminder action. In periodic mode, one RTC_WAKEUP alarm with request code 200001
 * points back at this receiver and carries the event's clientId. When it fires,
 * onMigraineEventChanged shows the notification and arms the next alarm. Once the event has an end
 * time, or the preference is NO, the notification for clientId.hashCode() and the alarm are both
 * cancelled.
 */
package com.garbenor.migraineapp.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import analytics.Analytics
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.async
import com.garbenor.migraineapp.util.extensions.getAlarmManager
import com.garbenor.migraineapp.util.extensions.getNotificationManager
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.ranges.LongRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.migraine.MigraineEvent
import services.sleep.SleepHabit

class OngoingMigraineNotifierImpl : BroadcastReceiver(), OngoingMigraineNotifier {

	override fun onReceive(context: Context?, intent: Intent?) {
		if (context == null || intent == null) return

		// AlarmManager alarms are cleared on reboot, so the last ongoing migraine is rescheduled
		// here. No sleep habit is passed, so this path skips the sleep-window shift.
		if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
			async {
				val ongoingMigraine = MigraineServiceFactory.migraineService.lastOngoingMigraine
				ongoingMigraine?.let { scheduleNotificationForMigraine(context, it) }
			}
		} else if (intent.action == OngoingMigraineNotifier.actions.actionName) {
			async {
				// A missing extra or an unknown event ends the work silently.
				val clientId = intent.getStringExtra("clientId") ?: return@async

				val event = MigraineServiceFactory
					.migraineService
					.getMigraineByClientId(clientId) ?: return@async

				onMigraineEventChanged(context, event)
			}
		}
	}

	private fun onMigraineEventChanged(context: Context, event: MigraineEvent) {
		val notificationState = getNotificationState(context)
		val sleepHabit = MigraineServiceFactory.migraineService.findSleepHabit()

		when {
			// An ended event removes its notification and any pending reminder.
			event.endTime != null -> {
				showOngoingNotification(context, event.clientId)
				handleReminderFired(context)
			}
			else -> {
				// The alarm that just fired is cancelled before any new one is armed.
				handleReminderFired(context)

				when (notificationState) {
					OnGoingAttackNotificationState.NO -> {}

					OnGoingAttackNotificationState.PERIODICALLY -> {
						// Periodic mode shows the reminder and chains the next alarm. Persistent
						// mode only shows it, because no alarm is needed.
						showNotification(context, event, hasEvent = false)
						scheduleNotificationForMigraine(context, event, sleepHabit)
					}

					OnGoingAttackNotificationState.PERSISTENTLY ->
						showNotification(context, event, hasEvent = true)
				}
			}
		}
	}

	private fun scheduleNotificationForMigraine(
		context: Context,
		event: MigraineEvent,
		sleepHabit: SleepHabit? = null
	) {
		val notificationState = getNotificationState(context)

		when {
			// PERSISTENTLY has no branch here; it falls through to the check after the when.
			event.endTime != null || notificationState == OnGoingAttackNotificationState.NO -> {
				showOngoingNotification(context, event.clientId)
				handleReminderFired(context)
				return
			}
			notificationState == OnGoingAttackNotificationState.PERIODICALLY -> {
				// The request code and action match handleReminderFired, so that method can cancel
				// this alarm. FLAG_UPDATE_CURRENT keeps at most one pending reminder and replaces
				// its extras.
				val pintent = PendingIntent.getBroadcast(
					context, 200001,
					Intent(
						context, OngoingMigraineNotifierImpl::class.java
					)
						.setAction(OngoingMigraineNotifier.actions.actionName)
						.putExtra("clientId", event.clientId)
						.putExtra("creationTime", event.creationTime),
					PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
				)

				val nextTriggerTime = nextReminderTime(event.creationTime, sleepHabit)
				// set() is inexact on modern Android, so the reminder may fire later than
				// nextTriggerTime.
				context.getAlarmManager().set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pintent)
			}
		}

		if (notificationState == OnGoingAttackNotificationState.PERSISTENTLY) {
			showNotification(context, event, hasEvent = true)
		}
	}

	/**
	 * A missing or unparseable stored value falls back to PERIODICALLY.
	 */
	private fun getNotificationState(context: Context): OnGoingAttackNotificationState {
		val sharedPreference = context.getSharedPreferences(
			"migraine.pref",
			Context.MODE_PRIVATE
		)

		val notificationStateStr = sharedPreference.getString(
			"ONGOING_NOTIFICATION_STATE", OnGoingAttackNotificationState.PERIODICALLY.name
		)

		return try {
			OnGoingAttackNotificationState.valueOf(notificationStateStr ?: OnGoingAttackNotificationState.PERIODICALLY.name)
		}
		catch(e: Exception) {
			OnGoingAttackNotificationState.PERIODICALLY
		}
	}

	/**
	 * The first reminder is 4 h after creation, then every 6 h, skipping slots already past. With
	 * creation at 0 h and now at 5 h: 4 h < 5 h, so the result is 10 h. At now = 3 h it stays 4 h.
	 */
	private fun nextReminderTime(creationTime: Date, sleepHabit: SleepHabit?): Long {
		val now = System.currentTimeMillis()
		val creationTimeMs = creationTime.time
		var delay = shortIntervalMillis
		var nextTriggerTime = creationTimeMs + delay
		while (nextTriggerTime < now) {
			delay = longIntervalMillis
			nextTriggerTime += delay
		}

		if (sleepHabit != null) {
			val sleepWindow = getSleepWindow(sleepHabit)

			// The window bounds are inclusive. A trigger inside it is moved to one hour after the
			// awake time.
			if (nextTriggerTime <= sleepWindow.last && sleepWindow.first <= nextTriggerTime) {
				nextTriggerTime = sleepWindow.last + 3_600_000 // 1 hour after awake time
			}
		}

		return nextTriggerTime
	}

	/**
	 * Once the current time is past the habit's awake time, both bounds move one day later.
	 * Otherwise they are used as returned.
	 */
	private fun getSleepWindow(sleepHabit: SleepHabit): LongRange {
		val now = Calendar.getInstance()
		if (now.after(sleepHabit.awakeTimeCalendar)) {
			val sleepTime: Calendar = sleepHabit.sleepTimeCalendar
			sleepTime.add(Calendar.DATE, 1) // shift by 1 day

			val awakeTime = sleepHabit.awakeTimeCalendar
			awakeTime.add(Calendar.DATE, 1) // shift by 1 day

			return LongRange(sleepTime.timeInMillis, awakeTime.timeInMillis)
		}

		return LongRange(
			sleepHabit.sleepTimeCalendar.timeInMillis,
			sleepHabit.awakeTimeCalendar.timeInMillis
		)
	}

	private fun showNotification(
		context: Context,
		event: MigraineEvent,
		hasEvent: Boolean
	) {
		val notificationActions =
			MigraineNotificationFactory.buildActions(context, event)

		val notificationBuilder = MigraineNotificationFactory.createBestNotification(
			context, event, hasEvent, notificationActions
		)

		Analytics.sendEventToAnalytics(
			OngoingMigraineNotifierImpl::class.java.simpleName,
			"notification",
			"notification_shown",
			"running-migraine-notification-shown"
		)

		// clientId.hashCode() is the ID that showOngoingNotification cancels, and reposting
		// replaces the earlier notification.
		context.getNotificationManager().notify(event.clientId.hashCode(), notificationBuilder)
	}

	/**
	 * Despite the name, this cancels the event's notification. Any exception is logged and
	 * swallowed.
	 */
	override fun showOngoingNotification(context: Context, migraineEventId: String) {
		try {
			context.getNotificationManager().cancel(migraineEventId.hashCode())
		} catch (e: Exception) {
			MainApplication.logException(TAG, e)
		}
	}

	override fun dismissOngoingNotification(migraineEventId: String) {
		// Each call gets a new scope: the event lookup runs on IO, then scheduling runs on Main
		// with the application context. Nothing happens if the event is not found.
		val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

		scope.launch {
			val migraine = MigraineServiceFactory
				.migraineService
				.getMigraineByClientId(migraineEventId) ?: return@launch

			withContext(Dispatchers.Main) {
				val context = MainApplication.getAppContext()
				scheduleNotificationForMigraine(context, migraine)
			}
		}
	}

	override fun handleReminderFired(context: Context) {
		// PendingIntent matching ignores extras, so this rebuilt intent matches the alarm created
		// in scheduleNotificationForMigraine.
		val pintent = PendingIntent.getBroadcast(
			context, 200001,
			Intent(context, OngoingMigraineNotifierImpl::class.java)
				.setAction(OngoingMigraineNotifier.actions.actionName),
			PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
		)

		// Both the PendingIntent and the alarm registered with it are cancelled.
		pintent.cancel()
		context.getAlarmManager().cancel(pintent)
	}

	companion object {
		private val TAG = OngoingMigraineNotifierImpl::class.java.simpleName

		/**
		 * First reminder delay: 4 hours. Each later one waits the 6-hour interval below.
		 */
		private val shortIntervalMillis = TimeUnit.HOURS.toMillis(4)
		private val longIntervalMillis = TimeUnit.HOURS.toMillis(6)
	}
}
