/*
 * Posts a notification marking a run of migraine-free days. scheduleNotification registers one
 * inexact daily alarm aimed at this receiver. Each firing, on a new thread, counts the days since
 * the last migraine ended, or else since the earlier of the first migraine's start and the signup
 * date. getNotificationDays returns that count only when it is a non-zero multiple of the interval
 * (7 from onReceive). createFreeFromMigraineNotification then posts notification 101, unless the
 * user turned these notifications off in shared preferences.
 */
package com.garbenor.migraineapp.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import analytics.Analytics;
import app.resources.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import services.event.Event;
import services.migraine.MigraineEvent;
import services.migraine.Patient;

public class MigraineFreePeriodNotifier extends BroadcastReceiver {

    static void showMigraineFreeNotification(int daysMigraineFree) {
        createFreeFromMigraineNotification(daysMigraineFree);
    }

    private static void createFreeFromMigraineNotification(int days) {
        // This is the same preference key that is handed to the yes/no dialog intent below.
        if (areFreeMigraineNotificationsDisabled()) {
            return;
        }
        Context context = MainApplication.getContext();
        // The day-count phrase becomes the content text, and the fixed string becomes the content
        // title.
        String title = getNotificationText(days);
        String contentText = MainApplication.getContext().getResources().getString(R.string.migraineFreeNotificationTitle);
        NotificationCompat.Builder builder = new MigraineNotificationChannelManager(context).migraineFreePeriodNotificationBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(MainApplication.getContext().getResources(), R.drawable.notificationLargeIcon))
                .setSmallIcon(R.drawable.migraineFreeIcon)
                .setContentTitle(contentText)
                .setContentText(title)
                .setAutoCancel(true)
                .setOngoing(false)
                .setColor(MainApplication.getContext().getColor(R.color.notificationColor))
                .setGroup("MIGRAINE_FREE");

        // Both launcher intents carry notification id 101, the id used in notify, so the launcher
        // can dismiss this notification.
        Intent startAppIntent = new Intent(MainApplication.getContext(), LauncherActivity.class);
        startAppIntent.putExtra("FROM_MIGRAINE_NOT_HAPPENING_NOTIFICATION", true);
        startAppIntent.putExtra("notification_to_cancel_id", 101);
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent startYesNoDialogIntent = new Intent(MainApplication.getContext(), LauncherActivity.class);
        startYesNoDialogIntent.putExtra("FROM_MIGRAINE_NOT_HAPPENING_NOTIFICATION", true);
        startYesNoDialogIntent.putExtra("dialog_question_text", context.getResources().getString(R.string.migraineFreeDialogQuestion));
        startYesNoDialogIntent.putExtra("notification_to_cancel_id", 101);
        startYesNoDialogIntent.putExtra("notification_disable_pref", "disable_migraine_free_notifications");
        startYesNoDialogIntent.putExtra("notification_an_event_yes", "migraine-free-notification-click-yes");
        startYesNoDialogIntent.putExtra("notification_an_event_no", "migraine-free-notification-click-no");
        startYesNoDialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request codes 0 and 101 keep the two launcher PendingIntents apart. With the same
        // component and code they would match, and FLAG_UPDATE_CURRENT would overwrite the first
        // one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        PendingIntent yesNoDialogIntent = PendingIntent.getActivity(context, 101, startYesNoDialogIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String feelingSickText = context.getResources().getString(R.string.migraineFreeYesAction);
        String notMigraineHappeningText = context.getResources().getString(R.string.migraineFreeNoAction);
        // The first action reuses the content intent that opens the app. The second opens the
        // yes/no dialog.
        builder.addAction(new NotificationCompat.Action(R.drawable.yesActionIcon, feelingSickText, pendingIntent));
        builder.addAction(new NotificationCompat.Action(R.drawable.noActionIcon, notMigraineHappeningText, yesNoDialogIntent));
        Notification notification = builder.build();
        // The alpha is zero and the on and off times are zero, so the LED stays off.
        notification.ledARGB = 0x00FFFFFF;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;
        Analytics.sendEventToAnalytics(MigraineFreePeriodNotifier.class.getSimpleName(), "notification", "notification_shown", "migraine-free-notification-shown");

        NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so a new notification replaces any earlier one still showing.
        notificationManager.notify(101, notification);

    }

    /**
     * Returns -1 when there is no reference date or when the last migraine has no end time.
     * Otherwise it returns whole days elapsed if they are a non-zero multiple of days. For
     * example, with days 7: 14 days returns 14, 10 days returns -1, and 0 days returns -1.
     */
    public static long getNotificationDays(Date start, Date now, MigraineEvent lastMigraineEvent, int days) {
        long daysBetween;
        if(lastMigraineEvent == null && start == null){
            return -1;
        }
        if(lastMigraineEvent != null && lastMigraineEvent.getEndTime() == null){
            return -1;
        } else {
            // The last migraine's end time takes priority over start. TimeUnit.DAYS.convert
            // truncates, so 13 days and 23 hours counts as 13.
            daysBetween = TimeUnit.DAYS.convert(now.getTime() - (lastMigraineEvent!=null?lastMigraineEvent.getEndTime().getTime():start.getTime()), TimeUnit.MILLISECONDS);
        }
        return daysBetween!=0 && daysBetween%days==0?daysBetween:-1;
    }

    private static boolean areFreeMigraineNotificationsDisabled() {
        SharedPreferences prefs = PreferenceUtils.getDefaultSharedPreferences(MainApplication.requireStaticContext());
        return prefs.getBoolean("disable_migraine_free_notifications", false);
    }

    /**
     * Months are checked before weeks. With 30 or 60 days the months plural is used with 1 or 2.
     * With 14 days the weeks plural is used with 2. With 210 days, which is divisible by both, the
     * result is 7 months. Any other count uses the days plural unchanged.
     */
    private static String getNotificationText(int days) {
        Resources resources = MainApplication.getContext().getResources();
        if(days%30==0){
            days=days/30;
            return resources.getQuantityString(R.plurals.migraineFreeMonths,days,days);
        }
        else if(days%7==0){
            days=days/7;
            return MainApplication.getContext().getResources().getQuantityString(R.plurals.migraineFreeWeeks,days,days);
        } else {
            return resources.getQuantityString(R.plurals.migraineFreeDays,days,days);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The service calls run on a separate thread, not on the receiver's main thread.
        new Thread() {
            @Override
            public void run() {
                MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                MigraineEvent lastMigraine = migraineService.getLastMigraine();
                if (migraineService.getUserId() != -1) {
                    Patient patient = migraineService.getUserProfile();
                    if (patient != null) {
                        Date signupDate = patient.getSignupDate();
                        Event firstMigraine = migraineService.getFirstMigraine();
                        // The start date is the first migraine's start when there is no signup
                        // date or the signup came later. Otherwise it is the signup date, so the
                        // earlier of the two is used.
                        long daysMigraineFree = getNotificationDays(firstMigraine != null && (signupDate == null || signupDate.after(firstMigraine.getStartTime())) ? firstMigraine.getStartTime() : signupDate, new Date(), lastMigraine, 7);
                        if(daysMigraineFree!=-1) {
                            showMigraineFreeNotification((int) daysMigraineFree);
                        }
                    }
                }
            }
        }.start();
    }

    public static void scheduleNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent businessHourIntent = new Intent(context, MigraineFreePeriodNotifier.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. The repeating alarm
        // is therefore registered only once, and later calls leave the existing one in place.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, businessHourIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            PendingIntent intent = PendingIntent.getBroadcast(context, 0, businessHourIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME does not wake the device. The first delivery is about one day from
            // now, and delivery then repeats daily at inexact times.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, intent);
        }
    }
}
