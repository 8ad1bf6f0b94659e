/*
 * Posts a Notification as an Android system notification and removes it once read. onReceive
 * builds it through getNotificationBuilder, sets the group from the SimpleNotificationBuilder and
 * posts it under that group as tag plus the notification id. onReceiveRead cancels the same tag
 * and id pair, so both must yield the same values between the two calls.
 */
package com.garbenor.service.notification.listener;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.garbenor.service.notification.NotificationChannelManager;
import com.garbenor.service.notification.NotificationListener;
import com.garbenor.service.notification.SimpleNotificationBuilder;

import services.notification.Notification;

import utils.JsonUtils2;

public class SimpleNotificationListener implements NotificationListener {

    private final SimpleNotificationBuilder simpleNotificationBuilder;

    public SimpleNotificationListener(SimpleNotificationBuilder simpleNotificationBuilder) {
        this.simpleNotificationBuilder = simpleNotificationBuilder;
    }

    /**
     * Subclasses may override this, and returning null makes onReceive post nothing.
     */
    protected NotificationCompat.Builder getNotificationBuilder(Context context, Notification notification) {
        Intent intent = simpleNotificationBuilder.getActionIntent(context);
        // AbstractNotificationActionBroadcastReceiver reads this extra back with Jackson, so the
        // JSON must deserialize into Notification.
        intent.putExtra("PUSH_NOTIFICATION_OBJ", JsonUtils2.convertToJson(notification));
        if (notification.getExtraData() != null) {
            intent.putExtra("PUSH_NOTIFICATION_EXTRA_DATA", notification.getExtraData());
        }
        // The notification id cast to int is the request code, so each notification gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when the same id is posted
        // again. Ids beyond the int range wrap; for example, 4294967297 becomes 1.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) notification.getId(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationChannelManager notificationChannelManager = new NotificationChannelManager(context);
        // This method always uses the low-importance news channel, never the alert channel.
        NotificationCompat.Builder builder = notificationChannelManager.pushNotificationBuilder()
                .setLargeIcon(simpleNotificationBuilder.getLargeIcon(context))
                .setSmallIcon(simpleNotificationBuilder.getNotificationIconId())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getText())
                .setAutoCancel(true)
                .setOnlyAlertOnce(false)
                .setColor(simpleNotificationBuilder.getColor(context))
                .setContentIntent(pendingIntent);
        // The expanded style repeats the title and text, so the full text shows when the
        // notification is expanded.
        if (simpleNotificationBuilder.hasBigText()) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(notification.getTitle())
                    .bigText(notification.getText());
            builder.setStyle(bigTextStyle);
        }
        return builder;
    }

    @Override
    public void onReceive(Context context, Notification notification) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, notification);
        if (builder != null) {
            builder.setGroup(simpleNotificationBuilder.getNotificationGroup());
            android.app.Notification nativeNotification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(simpleNotificationBuilder.getNotificationGroup(), (int) notification.getId(), nativeNotification);
        }
    }

    @Override
    public void onReceiveRead(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(simpleNotificationBuilder.getNotificationGroup(), (int) notification.getId());
    }
}
