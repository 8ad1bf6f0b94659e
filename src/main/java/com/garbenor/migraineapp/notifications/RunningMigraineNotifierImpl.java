/*
 * Shows a sticky notification for a migraine that has not ended, and receives its own broadcasts
 * as a BroadcastReceiver. showNotification builds the notification from collapsed and expanded
 * custom layouts whose buttons open the migraine wizard or ask to be reminded two hours later. A
 * snooze broadcast, marked by the SCHEDULE action, arms an alarm aimed back at this receiver and
 * hides the notification. When that alarm fires without an action, the event is reloaded off the
 * main thread and the notification is shown again or removed. The alarm's broadcast PendingIntent,
 * with request code 0 and no action, doubles as the marker that a snooze is pending.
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
import android.os.AsyncTask;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import analytics.Analytics;
import analytics.EventKeys;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.resources.R;

import services.migraine.MigraineEvent;

import utils.StringUtils;

import app.migraine.wizard.MigraineWizardIntents;

@Deprecated
public class RunningMigraineNotifierImpl extends BroadcastReceiver implements RunningMigraineNotifier {

    /**
     * Separates snooze clicks from the alarm's own broadcast, which carries no action and so takes
     * the reload branch of onReceive.
     */
    private static final String ACTION_SCHEDULE = "SCHEDULE";

    private static final String PARAM_MIGRAINE_EVENT_ID = "MIGRAINE_EVENT_ID";
    private static final String IN_WIZARD_EXTRA_KEY = "WIZARD_STARTED";
    private static final String PARAM_REMIND_LATER = "REMIND_LATER";
    private static final String PARAM_NOTIFICATION_ACTION = "FROM_RUNNING_MIGRAINE_NOTIFICATION_OPEN_SUB_SCREEN";
    private static final String PARAM_NOTIFICATION_BUTTON_NAME = "FROM_RUNNING_MIGRAINE_NOTIFICATION_BUTTON_NAME";

    /**
     * Activity PendingIntents match on request code and intent, not on extras, so these distinct
     * codes keep the summary, done and content buttons as separate tokens; with one shared code
     * FLAG_UPDATE_CURRENT would overwrite the extras and every button would carry the last one's.
     */
    private static final int REQ_CODE_OPEN_SUBSCREEN_SUMMARY = 3;
    private static final int REQ_CODE_OPEN_SUBSCREEN_CONTENT = 0;
    private static final int REQ_CODE_OPEN_SUBSCREEN_DONE = 14;

    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, which fits in an int.
     */
    private static final int REMIND_LATER_IN_TWO_HOURS = 2 * 60 * 60 * 1000;


    /**
     * Set by showNotification and then read by setButtonClickIntents, so it must be assigned
     * before the buttons are wired; a new receiver object starts with both fields null.
     */
    private RemoteViews bigContentView;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Returns false without posting when a snooze alarm is pending, the event is null, it already
     * has an end time or its client id is empty; otherwise posts the notification and returns
     * true.
     */
    public boolean showNotification(MigraineEvent event) {
        if (isScheduled() || event == null) {
            return false;
        }

        if (event.getEndTime() != null || StringUtils.isNullOrEmpty(event.getClientId())) {
            return false;
        }

        Context context = MainApplication.getContext();
        // The id comes from the client id's hash, so posting for the same migraine replaces its
        // existing notification.
        int notificationId = notificationIdFor(event.getClientId());
        // Activity and broadcast PendingIntents are kept apart, so reusing request code 0 here has
        // no effect on the isScheduled check.
        PendingIntent intent = createOpenAppIntent(context, event.getClientId(), REQ_CODE_OPEN_SUBSCREEN_CONTENT, null);

        MigraineNotificationChannelManager notificationChannelManager = new MigraineNotificationChannelManager(context);
        notificationBuilder = notificationChannelManager.runningMigraineNotificationBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon))
                .setSmallIcon(R.drawable.notification_small_icon)
                .setWhen(event.getStartTime().getTime()).setShowWhen(true).setAutoCancel(false).setOngoing(true)
                .setColor(context.getResources().getColor(R.color.notification_color))
                .setPriority(NotificationCompat.PRIORITY_MAX).setContentTitle(context.getString(R.string.pull_down)).setContentIntent(intent);


        // Secret visibility keeps the notification off the lock screen; the builder's own content
        // view is then swapped for the custom collapsed layout.
        Notification notification = this.notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_SECRET).build();
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.running_migraine_notification_collapsed);
        // Zero on and off durations keep the LED from blinking for this notification.
        notification.ledARGB = 0x00FFFFFF;
        notification.ledOnMS = 0;
        notification.ledOffMS = 0;


        // Stored in the field because setButtonClickIntents attaches its button intents to this
        // same view.
        bigContentView = new RemoteViews(context.getPackageName(), R.layout.running_migraine_notification_expanded);

        Calendar cal = Calendar.getInstance();
        cal.setTime(event.getStartTime());
        String time = DateTimeUtils.formatTime(cal);
        // The month is the short name in the device locale, e.g. a start on 3 March gives "Mar"
        // with day 3, passed with the time in that order to the date-time format string.
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(cal.getTime());
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String dateTime = String.format(context.getString(R.string.running_migraine_notification_date_time),
                month, day, time);
        String text = String.format(context.getString(R.string.running_migraine_notification_text), dateTime);
        // The formatted string is parsed as HTML, so markup in the text resource shows as styling.
        bigContentView.setTextViewText(R.id.messageText, Html.fromHtml(text));
        // The snooze intent carries 7,200,000 ms and the client id back to onReceive under the
        // SCHEDULE action.
        bigContentView.setOnClickPendingIntent(R.id.snoozeButton, createScheduleIntent(REMIND_LATER_IN_TWO_HOURS, event.getClientId()));
        setButtonClickIntents(context, event.getClientId());

        notification.bigContentView = bigContentView;

        Analytics.sendEventToAnalytics(RunningMigraineNotifierImpl.class.getSimpleName(),
                "notification", "notification_shown", "running-migraine-notification-shown");

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);

        return true;
    }

    /**
     * Hides the notification and cancels the pending snooze marker, so a later showNotification is
     * not blocked by isScheduled.
     */
    public void removeNotification(String migraineEventId) {
        cancelNotification(migraineEventId);
        cancelScheduledBroadcast();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String migraineEventId = intent.getStringExtra(PARAM_MIGRAINE_EVENT_ID);

        if (ACTION_SCHEDULE.equals(intent.getAction())) {
            // No action is set, so when the alarm fires onReceive takes the reload branch; the
            // component-only intent with code 0 is also what isScheduled looks for.
            Intent scheduledIntent = new Intent(context, RunningMigraineNotifierImpl.class);
            scheduledIntent.putExtra(PARAM_MIGRAINE_EVENT_ID, migraineEventId);

            long remindLater = intent.getLongExtra(PARAM_REMIND_LATER, 0);
            // The cast binds before the division, so 7,200,000 / 3,600,000 reports "2"; a missing
            // extra gives 0 hours and an alarm due at once.
            Analytics.sendEventToAnalytics(RunningMigraineNotifierImpl.class.getSimpleName(),
                    "notification", "notification_scheduled", "running-migraine-notification-click-2h-later",
                    Collections.singletonMap("hours_later", String.valueOf((int) remindLater / (60 * 60 * 1000))));

            // FLAG_UPDATE_CURRENT reuses one token, so a second snooze updates the event id and,
            // since the alarm uses an equal PendingIntent, replaces the earlier alarm instead of
            // adding one.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, scheduledIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Wall-clock wake-up alarm, e.g. now plus 7,200,000 ms for the two-hour snooze.
            mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + remindLater, pIntent);
            // The notification stays hidden until the alarm fires and the event is reloaded.
            cancelNotification(migraineEventId);
        } else {

            AsyncTask<Void, Void, MigraineEvent> task = new AsyncTask<Void, Void, MigraineEvent>() {
                @Override
                protected MigraineEvent doInBackground(Void... params) {
                    // Runs off the main thread because it loads the migraine from the service;
                    // onPostExecute then acts on the main thread.
                    return MigraineServiceFactory.getMigraineService().getMigraineByClientId(migraineEventId);
                }

                @Override
                protected void onPostExecute(MigraineEvent migraineEvent) {
                    // A migraine that was deleted or has since ended loses its notification and
                    // any pending snooze marker.
                    if (migraineEvent == null || migraineEvent.getEndTime() != null) {
                        removeNotification(migraineEventId);
                    } else {
                        // The fired alarm's PendingIntent still exists, and showNotification would
                        // return early on isScheduled unless it is cancelled first.
                        cancelScheduledBroadcast();
                        showNotification(migraineEvent);
                    }
                }
            };

            task.executeOnExecutor(MigraineService.EXECUTOR);
        }
    }

    private int notificationIdFor(String migraineEventId) {
        return migraineEventId.hashCode();
    }

    /**
     * Uses the snooze length as the request code, e.g. 7,200,000, so this token never matches the
     * code-0 marker that isScheduled checks.
     */
    private PendingIntent createScheduleIntent(long remindLater, String migraineEventId) {
        Context context = MainApplication.getContext();
        Intent scheduledIntent = new Intent(context, RunningMigraineNotifierImpl.class);
        scheduledIntent.setAction(ACTION_SCHEDULE);
        scheduledIntent.putExtra(PARAM_REMIND_LATER, remindLater);
        scheduledIntent.putExtra(PARAM_MIGRAINE_EVENT_ID, migraineEventId);

        return PendingIntent.getBroadcast(context, (int) remindLater, scheduledIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the wizard launch intent; a null client id is reported to analytics instead of being
     * added as an extra.
     */
    private PendingIntent createOpenAppIntent(Context context, String migraineEventId, int requestCode, String buttonName) {
        Intent openIntent = MigraineWizardIntents.createNotificationStartIntent(context);

        if (migraineEventId != null) {
            openIntent.putExtra(PARAM_MIGRAINE_EVENT_ID, migraineEventId);
        } else {
            Map<String, Object> eventData = new HashMap<>();
            eventData.put(EventKeys.classNameKey, RNMigraineSummaryActivity.class.getSimpleName());
            eventData.put(EventKeys.inWizardKey, false);
            Analytics.logEventWithProperties(EventKeys.migraineClientIdNullKey, eventData);
        }

        // Starting from a notification needs NEW_TASK, and CLEAR_TASK drops any activities already
        // in that task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openIntent.putExtra(IN_WIZARD_EXTRA_KEY, false);
        // The request code is also sent as an extra, so the opened screen can tell content (0),
        // summary (3) and done (14) apart.
        openIntent.putExtra(PARAM_NOTIFICATION_ACTION, requestCode);

        // Only the summary and done buttons pass a name; the content area passes null and gets no
        // name extra.
        if (!StringUtils.isNullOrEmpty(buttonName)) {
            openIntent.putExtra(PARAM_NOTIFICATION_BUTTON_NAME, buttonName);
        }

        return PendingIntent.getActivity(context, requestCode, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void setButtonClickIntents(Context context, String migraineEventId) {
        bigContentView.setOnClickPendingIntent(R.id.openSummaryButton, createOpenAppIntent(context, migraineEventId, REQ_CODE_OPEN_SUBSCREEN_SUMMARY, context.getString(R.string.open_summary_button_name)));
        bigContentView.setOnClickPendingIntent(R.id.doneButton, createOpenAppIntent(context, migraineEventId, REQ_CODE_OPEN_SUBSCREEN_DONE, context.getString(R.string.done_button_name)));
        bigContentView.setOnClickPendingIntent(R.id.contentButton, createOpenAppIntent(context, migraineEventId, REQ_CODE_OPEN_SUBSCREEN_CONTENT, null));
    }

    private void cancelNotification(String migraineEventId) {
        int notificationId = notificationIdFor(migraineEventId);
        NotificationManager nm = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * Creates the marker token if it is missing and cancels it, so isScheduled then finds nothing
     * for this component with code 0.
     */
    private void cancelScheduledBroadcast() {
        Context context = MainApplication.getContext();
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, RunningMigraineNotifierImpl.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        pIntent.cancel();
    }


    /**
     * FLAG_NO_CREATE returns null unless a matching token exists, so this reports whether a snooze
     * alarm is pending without creating one.
     */
    private boolean isScheduled() {
        Context context = MainApplication.getContext();
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, RunningMigraineNotifierImpl.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return pIntent != null;
    }
}
