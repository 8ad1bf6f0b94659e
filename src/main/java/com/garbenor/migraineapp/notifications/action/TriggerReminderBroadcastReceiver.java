/*
 * Sends each broadcast down one of four paths, checked in this order: boot completion, the alarm's
 * show_reminder extra, the open_activity extra from a tapped notification, and the remind.later
 * extra from the action button. The boot and show paths both call scheduleDailyTriggerReminder, so
 * each alarm that fires arms the next one. Because a reboot clears alarms, the boot path arms it
 * again. A broadcast with none of these falls to the last branch and takes no action.
 */
package com.garbenor.migraineapp.notifications.action;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.notifications.TriggerReminderHelper;
import com.garbenor.migraineapp.view.activity.DailyTriggersActivity;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.Date;

import analytics.Analytics;

import toast.ToastUtils;

import utils.DateUtils2;

import resources.R;

/**
 * Handles boot completion as well as the trigger reminder alarm and its notification actions.
 */
public class TriggerReminderBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final Context applicationContext = MainApplication.getContext();
    String action = intent.getAction();
    if (android.content.Intent.ACTION_BOOT_COMPLETED.equals(action)) {
      TriggerReminderHelper.scheduleDailyTriggerReminder();
    } else if (intent.getBooleanExtra("trigger.reminder.show_reminder", false)) {
      // show reminder
      if (MigraineServiceFactory.getMigraineService().getUserId() == -1L) {
        return;
      }
      Analytics.sendEventToAnalytics(context, "trigger-reminder-notification-shown");
      Analytics.sendEventToAnalytics(
          TriggerReminderBroadcastReceiver.class.getSimpleName(),
          "notification",
          "notification_shown",
          "trigger-reminder-notification-shown");
      // no trigger logged today yet, show notification
      if (MigraineServiceFactory.getMigraineService()
          .findDailyTriggers(DateUtils2.getCurrentDayHeadInCurrentTimezone(), new Date()).isEmpty()) {
        TriggerReminderHelper.showTriggerReminder();
      }
      // Runs whether or not the notification was shown. After a remind-later alarm, it also
      // restores the daily schedule that the remind-later alarm had replaced, because both share
      // request code 2000000.
      TriggerReminderHelper.scheduleDailyTriggerReminder();
    } else if (intent.getBooleanExtra("trigger.reminder.open_activity", false)) {
      try {
        TriggerReminderHelper.dismissTriggerReminder();
        Analytics.sendEventToAnalytics(context, "trigger-reminder-click-notification");
        final Intent[] intents = new Intent[2];
        final Intent resultIntent = DailyTriggersActivity.createStartIntent(applicationContext);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        final Intent mainIntent =
            MainScreenHelper.createStartIntent(MainApplication.getContext());
        intents[0] = mainIntent;
        intents[1] = resultIntent;
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Path for versions before Android 12. The main screen sits below daily triggers. Request
        // code 1003 with FLAG_ONE_SHOT keeps this apart from the notification's own intents.
        // Failures from send() are logged.
        PendingIntent.getActivities(applicationContext,
            1003,
            intents,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send();
      } catch (Exception e) {
        // log and continue
        Log.e(TriggerReminderBroadcastReceiver.class.getSimpleName(),
            "Could not open daily triggers from reminder", e);
      }
    } else if (intent.getBooleanExtra("trigger.reminder.remind.later", false)) {
      // The delay in ms comes from the action's PendingIntent. A missing extra gives 0, which sets
      // the alarm to the current time. With 7,200,000, a tap at 18:00 sets the alarm for 20:00.
      long period = intent.getLongExtra("REMIND_LATER", 0);
      Analytics.sendEventToAnalytics(context, "trigger-reminder-notification-click-remind-later");
      Date d = new Date(System.currentTimeMillis() + period);
      // Shares request code 2000000 with the daily alarm, so this alarm replaces the daily one
      // until it fires.
      TriggerReminderHelper.scheduleTriggerReminder(d);
      ToastUtils.getToastInstance(
          applicationContext,
          applicationContext.getResources().getString(R.string.remindLaterConfirmation),
          Toast.LENGTH_SHORT).show();
      TriggerReminderHelper.dismissTriggerReminder();
    } else {
      // unexpected
      intent.toString();
    }
  }
}
