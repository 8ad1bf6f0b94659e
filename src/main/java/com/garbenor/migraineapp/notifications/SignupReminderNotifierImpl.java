/*
 * Schedules, shows and clears the signup reminder notification, acting as its own alarm receiver.
 * scheduleReminder sets a wall-clock wake-up alarm whose broadcast carries the SHOW_REMINDER flag
 * back to onReceive, which posts a notification that opens the auth screen and then cancels the
 * alarm. On boot completion, onReceive reads the stored reminder time from the migraine service
 * and arms the alarm again. The alarm and the notification each use one fixed id, so a new
 * schedule replaces the old one and one notification is replaced rather than stacked.
 */
package com.garbenor.migraineapp.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import analytics.Analytics;
import com.garbenor.migraineapp.auth.AuthRootActivity;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import app.resources.R;

public class SignupReminderNotifierImpl extends BroadcastReceiver implements SignupReminderNotifier {

    /**
     * Extra key of the alarm broadcast; only intents carrying it as true post the reminder.
     */
    private static final String SHOW_REMINDER = "singup.show_remider";
    /**
     * Extra key set on the launch intent, marking that the auth screen was opened from this
     * reminder.
     */
    private static final String OPEN_ACTIVITY = "signup.remider.open_activity";
    /**
     * Shared by showSignupNotification and dismissSignupReminder, so dismissing removes exactly
     * the posted reminder.
     */
    private static final int SIGNUP_NOTIFICATION_ID = 5000002;

    private void showSignupNotification(String title, String text) {
        Context context = MainApplication.getContext();
        Intent resultIntent = AuthRootActivity.createStartIntent(context);
        // NEW_TASK is needed to start an activity from the application context, and SINGLE_TOP
        // reuses the auth screen when it is already on top.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra(OPEN_ACTIVITY, true);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 4004, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Resources resources = context.getResources();

        MigraineNotificationChannelManager notificationChannelManager = new MigraineNotificationChannelManager(context);
        // Auto-cancel is off, so tapping leaves the notification in place until
        // dismissSignupReminder cancels it by id.
        Notification notification = notificationChannelManager.signupReminderBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notification_large_icon))
                .setSmallIcon(R.drawable.notification_icon_negative)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(false).setColor(resources.getColor(R.color.notification_color))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .build();

        // Disable LED Light
        notification.ledARGB = 0x00FFFFFF;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(SIGNUP_NOTIFICATION_ID, notification);
    }

    /**
     * Static so it can be called without a receiver instance; it cancels by the fixed notification
     * id.
     */
    public static void dismissSignupReminder() {
        Context context = MainApplication.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(SIGNUP_NOTIFICATION_ID);
    }

    @Override
    public void cancelReminder() {
        Context context = MainApplication.getContext();
        // PendingIntents match on request code and intent but not extras, so this finds the token
        // made by scheduleReminder even without SHOW_REMINDER.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 50000001,
                new Intent(context, SignupReminderNotifierImpl.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void scheduleReminder(ReminderTime reminderTime) {
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, SignupReminderNotifierImpl.class);
        intent.putExtra(SHOW_REMINDER, true);
        // The same code 50000001 with FLAG_UPDATE_CURRENT means a new schedule replaces any
        // earlier alarm instead of adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 50000001, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The time is absolute epoch milliseconds, so a time already past fires at once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.getTimeMillis(), pendingIntent);

        reminderTime.getTimeMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are lost on reboot, so the stored reminder time is used to arm the alarm again.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
            ReminderTime reminderTime = migraineService.getSignupReminder();
            scheduleReminder(reminderTime);
            return;
        }

        // Any other broadcast without the flag reads false and posts nothing.
        boolean showReminder = intent.getBooleanExtra(SHOW_REMINDER, false);
        if (showReminder) {
            Analytics.sendEventToAnalytics(SignupReminderNotifierImpl.class.getSimpleName(),
                    "notification", "notification_shown", "signup-reminder-notification-shown");
            String title = context.getString(R.string.head_signup);
            String text = context.getString(R.string.paragraph_one_signup);
            showSignupNotification(title, text);

            // Removes the fired alarm's token, so the reminder is shown once per schedule.
            cancelReminder();
            return;
        }

        intent.toString();
    }
}
