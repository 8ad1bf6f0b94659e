/*
 * Maps each kind of notification the app builds to the id of the channel it posts on. Several
 * kinds share one channel; for example, both buddy request kinds and the SendBird kind all map to
 * the chat id. Every id used here is a channel that MigraineNotificationChannelManager registers
 * in createNotificationChannels.
 */
package com.garbenor.service.migraine;

import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_CHAT;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_DAILY_TRACKER;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_DOCTOR_APPOINTMENT_REMINDER;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_MEDICATION_REMINDER;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_MIGRAINE_ALERT;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_ONGOING_MIGRAINE;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_PRESSURE_ALERT;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_SIGNUP_REMINDER;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_SLEEP;
import static com.garbenor.service.migraine.MigraineNotificationChannelManager.CHANNEL_ID_SLEEP_AUTO_DETECTION;

public enum MigraineNotificationChannelMapper {
	TriggerReminder(CHANNEL_ID_DAILY_TRACKER),
	MigraineFreePeriod(CHANNEL_ID_MIGRAINE_ALERT),
	MigraineMedication(CHANNEL_ID_MIGRAINE_ALERT),
	OngoingMigraineNotification(CHANNEL_ID_ONGOING_MIGRAINE),
	/**
	 * Marked deprecated but still served by runningMigraineNotificationBuilder. It shares the
	 * migraine alert channel with MigraineFreePeriod and MigraineMedication.
	 */
	@Deprecated
	RunningMigraineNotification(CHANNEL_ID_MIGRAINE_ALERT),
	MedicationReminder(CHANNEL_ID_MEDICATION_REMINDER),
	SleepNotDetectedAlarm(CHANNEL_ID_SLEEP),
	SleepNotification(CHANNEL_ID_SLEEP),
	SleepForegroundServiceNotification(CHANNEL_ID_SLEEP_AUTO_DETECTION),
	BuddyRequestPending(CHANNEL_ID_CHAT),
	BuddyRequestAccepted(CHANNEL_ID_CHAT),
	SendBirdNotification(CHANNEL_ID_CHAT),
	DoctorAppointmentReminder(CHANNEL_ID_DOCTOR_APPOINTMENT_REMINDER),
    PressureAlert(CHANNEL_ID_PRESSURE_ALERT),
    SignupReminder(CHANNEL_ID_SIGNUP_REMINDER), ;


	private final String channelId;

	MigraineNotificationChannelMapper(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * The manager passes this id straight to getNotificationBuilder.
	 */
	public String getChannelId() {
		return channelId;
	}
}
