/*
 * Schedules medication reminders as alarm-clock alarms and posts a notification when each one
 * fires. scheduleReminder calls fetchNextReminder, which asks the migraine service on a background
 * executor for the next reminder time and its medications. Back on the main thread, scheduleAlarm
 * packs the time and a JSON copy of the list into a broadcast addressed to this same receiver.
 * When that broadcast arrives, onReceive rebuilds the list, posts a notification with custom
 * collapsed and expanded layouts, and fetches the following reminder, so reminders run as a chain.
 * Boot and exact-alarm permission broadcasts restart the chain, and cancelReminder removes the
 * pending alarm.
 */
package com.garbenor.migraineapp.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.PermissionHelper;
import com.garbenor.migraineapp.util.RemoteConfig;
import com.garbenor.migraineapp.view.activity.MedicationRemindersListActivity;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import analytics.Analytics;
import app.resources.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import services.common.Tuple;
import services.migraine.MedicationIntake;
import toast.ToastUtils;

import utils.JsonUtils;

public class MedicationReminderNotifierImpl extends BroadcastReceiver implements MedicationReminderNotifier {
    private static final String CLASS_NAME = MedicationReminderNotifierImpl.class.getName();

    @Override
    public void scheduleReminder() {
        if (RemoteConfig.isMedicationRemindersEnabled()) {
            return;
        }

        Date from = new Date();
        fetchNextReminder(from);
    }

    @Override
    public void cancelReminder() {
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, MedicationReminderNotifierImpl.class);
        // The receiver class and request code 5000000 are the same as in scheduleAlarm. Extras are
        // not part of PendingIntent matching, so this returns the intent already scheduled, and
        // cancelling it also removes the alarm that holds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5000000, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null, so the alarm is only cancelled when a manager exists.
        if(alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    private void fetchNextReminder(final Date from) {
        // The service call runs on MigraineService.EXECUTOR. Any exception is kept in
        // lastException and the result becomes null, so onPostExecute decides on the main thread
        // whether to schedule or to report.
        new AsyncTask<Void, Void, Tuple<Date, List<MedicationIntake>>>() {
            private Exception lastException = null;
            @Override
            protected Tuple<Date, List<MedicationIntake>> doInBackground(Void... voids) {
                try {
                    MigraineService service = MigraineServiceFactory.getMigraineService();
                    return service.getNextMedicationReminder(from);
                }
                catch (Exception e) {
                    lastException = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Tuple<Date, List<MedicationIntake>> pair) {
                try {
                    if (lastException == null) {
                        // A null pair with no exception means there is nothing to schedule, and
                        // the chain stops without a message.
                        if (pair != null) {
                            scheduleAlarm(pair.getKey(), pair.getValue());
                        }
                    }
                    else {
                        reportError(lastException);
                    }
                }
                catch (Exception e) {
                    // Failures while scheduling, such as JSON conversion, get the same report and
                    // toast as service failures.
                    reportError(e);
                }
            }

            private void reportError(Exception exp) {
                MainApplication.reportException(CLASS_NAME, exp);
                Context context = MainApplication.getContext();
                // Without an application context only the exception report is sent and no toast is
                // shown.
                if (context != null) {
                    try {
                        Toast toast = ToastUtils.getToastInstance(
                                context,
                                R.string.medicationReminderError,
                                Toast.LENGTH_SHORT
                        );
                        toast.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }.executeOnExecutor(MigraineService.EXECUTOR);
    }

    private void scheduleAlarm(Date at, List<MedicationIntake> medications) {
        Context context = MainApplication.getContext();
        if (context != null) {
            Intent intent = new Intent(context, MedicationReminderNotifierImpl.class);
            // The extras carry everything onReceive needs, so the notification can be built
            // without another service call.
            intent.putExtra("medication_reminder_time", at.getTime());
            intent.putExtra("medication_list", JsonUtils.convertToJson(medications));
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 5000000, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            boolean canSetReminders = PermissionHelper.canSetReminders(context);
            if (canSetReminders) {
                if (alarmManager != null) {
                    // setAlarmClock fires at the exact time even when the device is idle. The same
                    // PendingIntent serves as the alarm's show intent.
                    alarmManager.setAlarmClock(
                            new AlarmManager.AlarmClockInfo(at.getTime(), pendingIntent),
                            pendingIntent
                    );
                    at.getTime();
                }
            } else {
                // When the permission is missing, nothing is scheduled. The permission prompt
                // appears only if the app is in the foreground and a last activity is known. The
                // permission-state-changed broadcast handled in onReceive then restarts
                // scheduling.
                Activity activity = MainApplication.getLastActivity();
                if (!MainApplication.isAppInForeground() || activity == null) {
                    return;
                }

                PermissionHelper.requestRemindersPermission(activity);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the user id is -1 the receiver does nothing at all, including the boot-time
        // reschedule.
        if(MigraineServiceFactory.getMigraineService().getUserId()==-1){
            return;
        }
        // These system broadcasts carry no reminder extras, so they only restart the chain.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equals(intent.getAction())) {
            this.scheduleReminder();
            return;
        }
        if (RemoteConfig.isMedicationRemindersEnabled()) {
            return;
        }
        // A missing time extra falls back to 0, the epoch.
        long time = intent.getLongExtra("medication_reminder_time", 0);
        Date reminderAt = new Date(time);
        String medicationListJson = intent.getStringExtra("medication_list");
        Context appContext = MainApplication.getContext();
        // The list must be non-empty, because the title and description below read
        // medications.get(0).
        List<MedicationIntake> medications = JsonUtils.readFromJson(medicationListJson, new TypeReference<List<MedicationIntake>>() {});
        Intent detailsIntent = MedicationRemindersListActivity.createIntent(appContext, reminderAt, new ArrayList<>(medications), "medication-reminder-click-notification");
        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Long.hashCode is (int)(value ^ (value >>> 32)). The same number is the notification id
        // at the notify call, so each reminder time gets its own click intent and notification,
        // and a second reminder with the same time replaces the first.
        PendingIntent clickIntent = PendingIntent.getActivity(appContext, new Long(reminderAt.getTime()).hashCode(), detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new MigraineNotificationChannelManager(context).medicationReminderNotificationBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.notificationLargeIcon))
                .setSmallIcon(R.drawable.medicationReminderIcon)
                .setAutoCancel(true)
                .setColor(appContext.getResources().getColor(R.color.notificationColor))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(medications.get(0).getFullDescription(Locale.getDefault()));
        builder.setContentIntent(clickIntent);
        Notification notification = builder.build();
        // An alpha of zero together with zero on and off times leaves the notification LED off.
        notification.ledARGB = 0x00FFFFFF;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;
        // The collapsed layout shows the medication count as a plural, for example 3 medications
        // gives the count string for 3, with the formatted reminder time below it.
        RemoteViews contentSmall = new RemoteViews(appContext.getPackageName(), R.layout.medicationReminderSmallLayout);
        String title = appContext.getResources().getQuantityString(R.plurals.medicationCount, medications.size(), medications.size());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reminderAt);
        String body = String.format(appContext.getString(R.string.reminderTimeFormat), DateTimeUtils.formatTime(calendar));
        contentSmall.setTextViewText(R.id.titleTextId, title);
        contentSmall.setTextViewText(R.id.bodyTextId, body);
        notification.contentView = contentSmall;
        notification.contentIntent = clickIntent;

        RemoteViews content = new RemoteViews(appContext.getPackageName(), R.layout.medicationReminderLargeLayout);
        content.setTextViewText(R.id.titleTextId, title);
        content.setTextViewText(R.id.bodyTextId, body);
        content.setTextViewText(R.id.descriptionTextId, medications.get(0).getFullDescription(Locale.getDefault()));
        // With 3 medications the expanded layout names the first one and shows the "more" text
        // with 2. With one medication that row is hidden.
        if(medications.size() > 1) {
            content.setTextViewText(R.id.moreCountTextId, appContext.getResources().getString(R.string.moreMedicationsFormat, medications.size() - 1));
        } else {
            content.setViewVisibility(R.id.moreCountTextId, View.GONE);
        }
        notification.bigContentView = content;
        NotificationManager notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(new Long(reminderAt.getTime()).hashCode(), notification);

        Analytics.sendEventToAnalytics(MedicationReminderNotifierImpl.class.getSimpleName(), "notification", "notification_shown", "medication-reminder-notification-shown");

        // Each delivered reminder schedules the next, which keeps the chain going without a
        // repeating alarm.
        fetchNextReminder(new Date(reminderAt.getTime() + 1)); // Next reminder is 1ms away
    }
}
