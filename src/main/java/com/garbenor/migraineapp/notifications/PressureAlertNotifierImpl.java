/*
 * Shows a daily pressure alert notification at a user-chosen hour and minute. showAlert finds the
 * next occurrence, and scheduleReminder sets a wake-up alarm that broadcasts back to this receiver
 * with TAG_SHOW_REMINDER. When that broadcast arrives, the receiver posts notification ALERT_ID
 * and calls showAlert again to set the next day's alarm. onReceive moves all work onto a static
 * single-thread executor under goAsync, so service calls leave the main thread and broadcasts are
 * handled one at a time. On older Android versions, taps return here with TAG_OPEN_ACTIVITY to
 * dismiss the notification and open the main screen.
 */
package com.garbenor.migraineapp.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import analytics.Analytics;
import app.resources.R;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

public class PressureAlertNotifierImpl extends BroadcastReceiver implements PressureAlertNotifier {
    /**
     * The executor is static and has one thread, so every instance of the receiver queues its work
     * in arrival order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    static final int ALERT_ID = 3000001;
    private static final String TAG_SHOW_REMINDER  = "pressure.alert.show_reminder";
    private static final String TAG_OPEN_ACTIVITY  = "pressure.alert.open_activity";

    private void handleIntent(Context context, Intent intent, MigraineService service) throws PendingIntent.CanceledException {
        // The boot branch has no user id check and only reschedules from the stored alert.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PressureAlert pressureAlert = service.getPressureAlert();
            showAlert(pressureAlert);
        } else if (intent.getBooleanExtra(TAG_SHOW_REMINDER, false)) {
            if (service.getUserId() != -1) {
                Analytics.sendEventToAnalytics(
                        PressureAlertNotifierImpl.class.getSimpleName(),
                        "notification",
                        "notification_shown",
                        "pressure-alert-notification-shown");

                String title = context.getString(R.string.pressureAlertTitle);
                String message = context.getString(R.string.pressureAlertMessage);
                PressureAlert pressureAlert = service.getPressureAlert();
                showNotification(context, title, message);
                // Showing the notification is followed by rescheduling, which keeps the alert
                // repeating daily.
                showAlert(pressureAlert);
            }
        } else if (intent.getBooleanExtra(TAG_OPEN_ACTIVITY, false)) {
            cancelNotification(context);
            // Sending the activity PendingIntent opens the main screen scrolled to the pressure
            // card.
            createClickIntent(context).send();
        } else {
            Logger.w("Unhandled intent: %s", intent);
        }
    }

    private void handleReceive(Context context, Intent intent, PendingResult result) {
        try {
            handleIntent(context, intent, MigraineServiceFactory.getMigraineService());
        } catch (Exception ex) {
            Logger.e(ex, "Error in receiver");
        } finally {
            // finish runs in finally, so the async broadcast is released even when handling
            // throws.
            result.finish();
        }
    }

    private void showNotification(Context context, String title, String text) {
        Intent intent = new Intent(context, PressureAlertNotifierImpl.class);
        intent.putExtra(TAG_OPEN_ACTIVITY, true);
        // From Android 12 an activity cannot be started from a receiver that a notification tap
        // launched, so the tap opens the activity directly. Below that, the tap comes back as a
        // broadcast with request code 2000, and that broadcast dismisses the notification, since
        // auto-cancel is off.
        PendingIntent openIntent =
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? createClickIntent(context)
                        :PendingIntent.getBroadcast(context, 2000, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new MigraineNotificationChannelManager(context).pressureAlertNotificationBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notificationLargeIcon))
                .setSmallIcon(R.drawable.pressureAlertIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(false)
                .setColor(ContextCompat.getColor(context, R.color.notificationColor))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(openIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ALERT_ID, notification);
    }

    private PendingIntent createClickIntent(Context context) {
        Analytics.sendEventToAnalytics(context, "pressure-alert-click-notification");
        Intent lunchIntent = MainScreenHelper
                .createStartIntentScrollToPressureCard(MainApplication.getContext());
        lunchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 2003 keeps this activity intent separate from the broadcast intent that
        // uses 2000.
        return PendingIntent.getActivity(context, 2003, lunchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ALERT_ID);
    }

    @Override
    public void scheduleAlert() {
        Context context = MainApplication.requireStaticContext();
        cancelNotification(context);
        Intent intent = new Intent(context, PressureAlertNotifierImpl.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void showAlert(PressureAlert pressureAlert) {
        // A disabled alert schedules nothing, which also ends the daily chain.
        if (! pressureAlert.isEnabled()) { return; }
        int hour = pressureAlert.getHour();
        int minute = pressureAlert.getMinute();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        // If the time has already passed today, the alarm moves to tomorrow. For 08:30 checked at
        // 10:00 it is set for 08:30 tomorrow, and for 14:00 checked at 10:00 it is set for today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        scheduleReminder(calendar.getTime());
    }

    public void scheduleReminder(Date when) {
        Context context = MainApplication.requireStaticContext();
        Intent intent = new Intent(context, PressureAlertNotifierImpl.class);
        intent.putExtra(TAG_SHOW_REMINDER, true);
        // The fixed request code with FLAG_UPDATE_CURRENT keeps a single pending alarm, and each
        // call replaces the earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3000000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 on, AlarmManager.set is inexact, so the system may deliver the alarm
        // somewhat later than the requested time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTime(), pendingIntent);
        Logger.d("Pressure alert reminder scheduled at %s", when.getTime());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns, until handleReceive calls
        // finish.
        final PendingResult result = goAsync();
        executor.execute(() -> handleReceive(context, intent, result));
    }

}
