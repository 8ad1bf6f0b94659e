/*
 * Schedules, shows and clears the daily trigger reminder. scheduleDailyTriggerReminder counts
 * logged trigger days on MigraineService.EXECUTOR. On the main thread it then reads the stored
 * enabled flag and time, and passes a Date to scheduleTriggerReminder, which sets a one-shot
 * wakeup alarm aimed at TriggerReminderBroadcastReceiver. When that receiver fires, it calls
 * showTriggerReminder, which loads the patient's first name in the background and posts
 * notification 2000001 with open and remind-later actions. The cancel and dismiss methods reuse
 * alarm request code 2000000 and notification id 2000001, so both must match what the schedule and
 * show paths use.
 */
package com.garbenor.migraineapp.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.notifications.action.TriggerReminderBroadcastReceiver;
import com.garbenor.migraineapp.view.activity.DailyTriggersActivity;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import services.migraine.Patient;

import androidx.core.app.NotificationCompat;

import analytics.Analytics;

import app.resources.R;

import utils.StringUtils;

public abstract class TriggerReminderHelper {

  /**
   * Shared by every showTriggerReminder call to pick the paired title and message index.
   */
  private static final Random random = new Random();

  static Random getRandom() {
    return random;
  }

  /**
   * Gives package-level access to the activity-stack PendingIntent; in the shown code,
   * showTriggerReminder uses it on Android 12 and later.
   */
  static PendingIntent getOpenActivityPendingIntent() {
    return getResultPendingIntent();
  }

  /**
   * Cancels the alarm set by scheduleTriggerReminder. This intent lacks the show_reminder extra,
   * but PendingIntent matching ignores extras, so the same receiver component and request code
   * 2000000 identify the same alarm.
   */
  public static void cancelTriggerReminderSchedule() {
    final Context context = MainApplication.getContext();
    final Intent intent = new Intent(context, TriggerReminderBroadcastReceiver.class);
    final PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context,
            2000000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.cancel(pendingIntent);
  }

  /**
   * Removes the reminder that showTriggerReminder posted under id 2000001.
   */
  public static void dismissTriggerReminder() {
    final Context context = MainApplication.getContext();
    final NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(2000001);
  }

  /**
   * remindLater is a delay in milliseconds that the receiver adds to the current time.
   * FLAG_UPDATE_CURRENT makes a repeated call replace the stored delay under request code 1002.
   */
  public static PendingIntent getRemindPendingIntent(long remindLater) {
    final Context context = MainApplication.getContext();
    final Intent intent = new Intent(context, TriggerReminderBroadcastReceiver.class);
    intent.putExtra("trigger.reminder.remind.later", true);
    intent.putExtra("REMIND_LATER", remindLater);
    return PendingIntent.getBroadcast(
            context, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  private static PendingIntent getResultPendingIntent() {

    final Context context = MainApplication.getContext();
    // From Android 12 this intent is built while the notification is posted, not on tap.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      Analytics.sendEventToAnalytics(context, "trigger-reminder-click-notification");
    }
    Intent resultIntent = DailyTriggersActivity.createStartIntent(context);
    // This extra marks the daily triggers intent as opened from the reminder.
    resultIntent.putExtra("trigger.reminder.open_activity", true);
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    // The main screen sits below the daily triggers screen in the back stack
    final Intent[] intents = {MainScreenHelper.createStartIntent(MainApplication.getContext()), resultIntent};
    // setFlags replaces any flags the main screen helper set with NEW_TASK alone.
    intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return PendingIntent.getActivities(
            context,
            1000,
            intents,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Runs the day count on MigraineService.EXECUTOR, then handles the settings and arms the alarm
   * in onPostExecute on the main thread.
   */
  public static void scheduleDailyTriggerReminder() {
    final SettingsRepository prefs = SettingsRepositoryFactory.Companion.getInstance();
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... arg0) {
        return MigraineServiceFactory.getMigraineService().countDailyTriggerDays();
      }

      @Override
      protected void onPostExecute(Integer count) {
        // Once the flag is stored, including an explicit false, the count no longer changes it.
        // With no stored flag and zero days, nothing is written and the check below returns.
        if (!prefs.contains("trigger.reminder.enabled_pref")) {
          // No stored choice yet: enable the reminder once at least one day of triggers exists
          if (count >= 1) {
            prefs.edit().putBoolean("trigger.reminder.enabled_pref", true).apply();
          }
        }
        if (!prefs.getBoolean("trigger.reminder.enabled_pref", false)) { // is not enabled by default.
          return;
        }
        // The defaults of 21 and 0 give 21:00 when no time has been stored.
        final int triggerReminderHour = prefs.getInt(
            "trigger.reminder.hour_pref", 21);
        final int triggerReminderMinute = prefs.getInt(
            "trigger.reminder.minute_pref", 0);
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, triggerReminderHour);
        calendar.set(Calendar.MINUTE, triggerReminderMinute);
        calendar.set(Calendar.SECOND, 0);
        // Example: with the reminder at 21:00 and the clock at 22:15, today's 21:00 has passed, so
        // the alarm moves to 21:00 tomorrow; at 20:00 it stays today. Only seconds are zeroed, so
        // milliseconds keep their current value.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
          // Set for the next day if the time is earlier than the current time since the alarm would
          // trigger immediately.
          calendar.add(Calendar.DATE, 1);
        }
        scheduleTriggerReminder(calendar.getTime());
      }
    }.executeOnExecutor(MigraineService.EXECUTOR);
  }

  /**
   * Arms a single RTC_WAKEUP alarm at date. Every alarm path uses request code 2000000, so a new
   * call replaces any earlier pending reminder alarm, whether daily or remind-later.
   */
  public static void scheduleTriggerReminder(final Date date) {
    final Context context = MainApplication.getContext();
    final Intent intent = new Intent(context, TriggerReminderBroadcastReceiver.class);
    intent.putExtra("trigger.reminder.show_reminder", true);
    final PendingIntent pendingIntent =
        PendingIntent.getBroadcast(
            context,
            2000000,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    date.getTime();
  }

  /**
   * Runs the profile lookup on MigraineService.EXECUTOR, then builds and posts the notification in
   * onPostExecute.
   */
  public static void showTriggerReminder() {
    new AsyncTask<Void, Void, String>() {
      @Override
      public String doInBackground(Void... params) {
        String firstName = null;
        final Patient user = MigraineServiceFactory.getMigraineService().getUserProfile();
        if (user != null) {
          firstName = user.getFirstName();
        }
        return firstName;
      }

      @Override
      public void onPostExecute(String firstName) {
        final Context context = MainApplication.getContext();
        Resources resources = context.getResources();
        final String[] titles = resources.getStringArray(R.array.triggerReminderTitles);
        final String[] messages = resources.getStringArray(R.array.triggerReminderMessages);
        // Titles and messages pair by index. With 5 of each, total is 5 and index runs 0 to 4. If both
        // arrays are empty, total is 0 and nextInt throws.
        int total = (titles.length + messages.length) / 2;
        int index = getRandom().nextInt(total);
        // A missing or empty first name becomes an empty string, so the title format still gets
        // its argument.
        final String title = String.format(titles[index], StringUtils.isNullOrEmpty(firstName) ? "" : firstName);
        final String message = messages[index];
        final Intent showReminderCancelIntent =
            new Intent(context, TriggerReminderBroadcastReceiver.class);
        showReminderCancelIntent.putExtra("trigger.reminder.open_activity", true);
        PendingIntent openIntent;
        // From Android 12 the content intent opens the activity stack directly. Earlier versions
        // route the tap through TriggerReminderBroadcastReceiver, which dismisses the notification
        // and starts the activities itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          openIntent = TriggerReminderHelper.getOpenActivityPendingIntent();
        } else {
          openIntent = PendingIntent.getBroadcast(
              context,
              1000,
              showReminderCancelIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // 2 * INTERVAL_HOUR is 7,200,000 ms, so remind later brings the reminder back two hours
        // after the tap.
        PendingIntent remindLaterIntent =
            getRemindPendingIntent(2 * AlarmManager.INTERVAL_HOUR);
        final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // setAutoCancel(false) keeps the notification up after a tap; the receiver's open and
        // remind-later paths call dismissTriggerReminder instead.
        final NotificationCompat.Builder builder =
            new MigraineNotificationChannelManager(context).triggerReminderNotificationBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.notificationLargeIcon))
                .setSmallIcon(R.drawable.notificationSmallIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setColor(resources.getColor(R.color.notificationColor))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(openIntent);
        String remindActionTitle = resources.getString(R.string.remindLaterAction);
        String openActionTitle = resources.getString(R.string.openAction);
        builder.addAction(
            new NotificationCompat.Action(
                R.drawable.remindLaterIcon, remindActionTitle, remindLaterIntent));
        // The open action reuses the content intent, so it behaves the same as tapping the
        // notification body.
        builder.addAction(
            new NotificationCompat.Action(
                R.drawable.openIcon, openActionTitle, openIntent));
        final Notification notification = builder.build();
        notification.ledARGB = 0xFFFFFF;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;
        // Id 2000001 replaces any reminder already showing, and it is the id that
        // dismissTriggerReminder cancels.
        notificationManager.notify(2000001, notification);
      }
    }.executeOnExecutor(MigraineService.EXECUTOR);
  }
}
