/*
 * Handles the tap on a posted push notification. The JSON that SimpleNotificationListener puts in
 * the PUSH_NOTIFICATION_OBJ extra is parsed back into a Notification. That notification is then
 * marked read on the shared NotificationService executor, and either an activity is opened or a
 * local broadcast is sent. Subclasses supply the read marking, the target intent, error handling
 * and analytics logging.
 */
package com.garbenor.service.notification.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity;
import com.garbenor.service.notification.NotificationService;

import broadcast.BroadcastManagers;

import services.notification.Notification;
import services.notification.NotificationStatus;

public abstract class AbstractNotificationActionBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AbstractNotificationActionBroadcastReceiver.class.getName();
    public static final String notificationAction = "com.garbenor.intent.NOTIFICATION_ACTION";
    protected static final ObjectMapper MAPPER = new ObjectMapper();


    protected abstract void handleError(Exception error);

    protected abstract void logEventClickRemotePush(Bundle pushExtras);

    protected abstract void logEventClickRemotePushOpenSucceed(Notification notif);

    protected abstract Intent getIntentForNotification(Context context, Notification notif);

    protected abstract void logEventClickRemotePushOpenFail(Bundle pushExtras);

    protected abstract void markNotificationAsRead(Long id);

    @Override
    public void onReceive(Context context, Intent intent) {
        String notificationJson = intent.getStringExtra("PUSH_NOTIFICATION_OBJ");
        logEventClickRemotePush(intent.getExtras());
        try {
            Notification notif = MAPPER.readValue(notificationJson, Notification.class);
            // The block is skipped only for a notification whose status is READ and whose id is
            // -1; every other combination is marked read and opened.
            if (!NotificationStatus.READ.equals(notif.getStatus()) || notif.getId() != -1) {
                // Marking as read runs off the main thread, and failures there go to handleError
                // without stopping the activity launch or broadcast below.
                new AsyncTask<Long, Void, Void>() {
                    @Override
                    protected Void doInBackground(Long... params) {
                        try {
                            markNotificationAsRead(params[0]);
                        } catch (Exception e) {
                            handleError(e);
                        }
                        return null;
                    }
                }.executeOnExecutor(NotificationService.EXECUTOR, notif.getId());
                // Notifications with extra data open an activity: the subclass's intent, or the
                // launcher carrying the id when the subclass returns null. FLAG_ACTIVITY_NEW_TASK
                // is required because the start comes from a non-activity context.
                if (notif.getExtraData() != null) {
                    Intent i = getIntentForNotification(context, notif);
                    if (i == null) {
                        i = new Intent(context.getApplicationContext(), LauncherActivity.class) ;
                        i.putExtra("PUSH_NOTIFICATION_CLICK", notif.getId());
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(i);
                } else {
                    Intent localIntent = new Intent(notificationAction);
                    BroadcastManagers.getLocalBroadcastManager().sendBroadcast(context, localIntent);
                }
                logEventClickRemotePushOpenSucceed(notif);
            }
        } catch (Exception e) {
            logEventClickRemotePushOpenFail(intent.getExtras());
            handleError(e);
        }
    }
}
