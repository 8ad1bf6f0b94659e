/*
 * Creates the app's notification channels and hands out builders bound to them.
 * createNotificationChannels runs the parent's channel setup, then registers one channel per
 * NotificationChannelMeta constant with its localized name and description, importance and badge
 * setting. Each named builder method looks up a channel id in MigraineNotificationChannelMapper
 * and passes it to getNotificationBuilder. That method adds a fixed content title to the parent's
 * builder. Android does not show notifications posted to a channel id that was never created, so
 * createNotificationChannels must run before these builders' notifications are posted.
 */
package com.garbenor.service.migraine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import app.resources.R;

import com.garbenor.service.notification.NotificationChannelManager;

import java.util.Arrays;

public class MigraineNotificationChannelManager extends NotificationChannelManager {

	public static final String TAG = "com.garbenor.service.migraine.MigraineNotificationChannelManager";

	/**
	 * These ids are shared with MigraineNotificationChannelMapper. Changing a value registers a
	 * new channel with the system, and Android keeps a channel under the old id until it is
	 * deleted.
	 */
	public static final String CHANNEL_ID_MIGRAINE_ALERT = "notification_channel_migraine_alert";
	public static final String CHANNEL_ID_ONGOING_MIGRAINE = "notification_channel_ongoing_migraine";
	public static final String CHANNEL_ID_SLEEP = "notification_channel_sleep";
	public static final String CHANNEL_ID_SLEEP_AUTO_DETECTION = "notification_channel_sleep_auto_detection";
	public static final String CHANNEL_ID_CHAT = "notification_channel_chat";
	public static final String CHANNEL_ID_MEDICATION_REMINDER = "notification_channel_medication_reminder";
	public static final String CHANNEL_ID_DOCTOR_APPOINTMENT_REMINDER = "notification_channel_doctor_appointment_reminder";
	public static final String CHANNEL_ID_DAILY_TRACKER = "notification_channel_daily_tracker";
	public static final String CHANNEL_ID_VOICE_STUDY_REMINDER = "notification_channel_voice_study";
	public static final String CHANNEL_ID_SIGNUP_REMINDER = "notification_channel_signup";

	public static final String CHANNEL_ID_PRESSURE_ALERT = "notification_channel_pressure_alert";

	public MigraineNotificationChannelManager(Context context) {
		super(context);
	}

	/**
	 * Builds one channel and registers it with the system NotificationManager. If the manager is
	 * null, registration is skipped without any error. Registering an id that already exists does
	 * not add a second channel, because Android keeps one channel per id.
	 */
	private void createNotificationChannel(String channelId, String name, String description, int importance, boolean showBadge) {
		NotificationChannel channel = new NotificationChannel(channelId, name, importance);
		channel.setShowBadge(showBadge);
		channel.setDescription(description);

		NotificationManager notificationManager =
				((NotificationManager) mContext.getSystemService(NotificationManager.class));
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Both buddy request builders use the chat channel, as the chat builder further down does.
	 */
	public NotificationCompat.Builder buddyRequestAcceptedNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.BuddyRequestAccepted.getChannelId());
	}

	public NotificationCompat.Builder buddyRequestNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.BuddyRequestPending.getChannelId());
	}

	@Override
	public void createNotificationChannels() {
		// The parent's channels are created first. The loop then registers this class's channels
		// in enum declaration order, resolving each name and description from string resources at
		// that moment.
		super.createNotificationChannels();
		Arrays.asList(NotificationChannelMeta.values()).forEach(
				meta -> createNotificationChannel(meta.channelId, mContext.getString(meta.channelNameRes),
						mContext.getString(meta.channelDescriptionRes), meta.importance, meta.showBadge)
		);
	}

	public NotificationCompat.Builder doctorAppointmentReminderNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.DoctorAppointmentReminder.getChannelId());
	}

	/**
	 * Every builder returned by this class, named ones included, goes through this override and
	 * gets the fixed title. A caller may still replace the title by calling setContentTitle again.
	 */
	@Override
	public NotificationCompat.Builder getNotificationBuilder(String channelId) {
		NotificationCompat.Builder builder = super.getNotificationBuilder(channelId);
		builder.setContentTitle("Migraine Buddy");
		return builder;
	}

	public NotificationCompat.Builder medicationReminderNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.MedicationReminder.getChannelId());
	}

	/**
	 * The free-period, migraine medication and running-migraine builders all post on the migraine
	 * alert channel.
	 */
	public NotificationCompat.Builder migraineFreePeriodNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.MigraineFreePeriod.getChannelId());
	}

	public NotificationCompat.Builder migraineMedicationNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.MigraineMedication.getChannelId());
	}

	public NotificationCompat.Builder ongoingMigraineNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.OngoingMigraineNotification.getChannelId());
	}

	public NotificationCompat.Builder pressureAlertNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.PressureAlert.getChannelId());
	}

	public NotificationCompat.Builder runningMigraineNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.RunningMigraineNotification.getChannelId());
	}

	public NotificationCompat.Builder sendBirdNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.SendBirdNotification.getChannelId());
	}

	public NotificationCompat.Builder signupReminderBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.SignupReminder.getChannelId());
	}

	/**
	 * Uses the sleep auto-detection channel, which has low importance and no badge.
	 */
	public NotificationCompat.Builder sleepForegroundServiceNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.SleepForegroundServiceNotification.getChannelId());
	}

	/**
	 * Shares the sleep channel with sleepNotificationBuilder.
	 */
	public NotificationCompat.Builder sleepNotDetectedBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.SleepNotDetectedAlarm.getChannelId());
	}

	public NotificationCompat.Builder sleepNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.SleepNotification.getChannelId());
	}

	/**
	 * Trigger reminders post on the daily tracker channel.
	 */
	public NotificationCompat.Builder triggerReminderNotificationBuilder() {
		return getNotificationBuilder(MigraineNotificationChannelMapper.TriggerReminder.getChannelId());
	}

	/**
	 * For each channel this class registers, holds the channel id, string resource ids for its
	 * name and description, its importance and whether a launcher badge shows. Of the eleven
	 * constants, migraine alert, sleep auto-detection, pressure alert, voice study and signup are
	 * low importance. Medication and doctor appointment reminders are high, and the other four are
	 * default.
	 */
	enum NotificationChannelMeta {
		MIGRAINE_ALERT(CHANNEL_ID_MIGRAINE_ALERT, R.string.migraineAlertChannelName,
				R.string.migraineAlertChannelDescription,
				NotificationManager.IMPORTANCE_LOW, true),
		/**
		 * Uses the migraine alert description resource as its own description.
		 */
		ONGOING_MIGRAINE(CHANNEL_ID_ONGOING_MIGRAINE, R.string.ongoingMigraineChannelName,
				R.string.migraineAlertChannelDescription,
				NotificationManager.IMPORTANCE_DEFAULT, true),
		SLEEP(CHANNEL_ID_SLEEP, R.string.sleepChannelName, R.string.sleepChannelDescription,
				NotificationManager.IMPORTANCE_DEFAULT, true),
		/**
		 * Badge is off here and on SIGNUP; every other channel shows one.
		 */
		SLEEP_AUTO_DETECTION(CHANNEL_ID_SLEEP_AUTO_DETECTION, R.string.sleepAutoDetectionChannelName,
				R.string.sleepAutoDetectionChannelDescription, NotificationManager.IMPORTANCE_LOW, false),
		CHAT(CHANNEL_ID_CHAT, R.string.chatChannelName, R.string.chatChannelDescription,
				NotificationManager.IMPORTANCE_DEFAULT, true),
		MEDICATION_REMINDER(CHANNEL_ID_MEDICATION_REMINDER, R.string.medicationReminderChannelName,
				R.string.medicationReminderChannelDescription, NotificationManager.IMPORTANCE_HIGH, true),
		DOCTOR_APPOINTMENT_REMINDER(CHANNEL_ID_DOCTOR_APPOINTMENT_REMINDER,
				R.string.doctorAppointmentReminderChannelName,
				R.string.doctorAppointmentReminderChannelDescription, NotificationManager.IMPORTANCE_HIGH, true),
		DAILY_TRACKER(CHANNEL_ID_DAILY_TRACKER, R.string.dailyTrackerChannelName,
				R.string.dailyTrackerChannelDescription,
				NotificationManager.IMPORTANCE_DEFAULT, true),
		PRESSURE_ALERT(CHANNEL_ID_PRESSURE_ALERT, R.string.pressureAlertChannelName,
				R.string.pressureAlertChannelDescription, NotificationManager.IMPORTANCE_LOW, true),
		VOICE_STUDY(CHANNEL_ID_VOICE_STUDY_REMINDER, R.string.voiceStudyChannelName,
				R.string.voiceStudyChannelDescription, NotificationManager.IMPORTANCE_LOW, true),
		SIGNUP(CHANNEL_ID_SIGNUP_REMINDER, R.string.signupChannelName,
				R.string.signupChannelDescription, NotificationManager.IMPORTANCE_LOW, false), ;

		final String channelId;
		final int channelNameRes;
		final int channelDescriptionRes;
		final int importance;
		final boolean showBadge;

		NotificationChannelMeta(String channelId, int name, int channelDescriptionRes, int importance,
		                        boolean showBadge) {
			this.channelId = channelId;
			this.channelNameRes = name;
			this.channelDescriptionRes = channelDescriptionRes;
			this.importance = importance;
			this.showBadge = showBadge;
		}
	}
}
