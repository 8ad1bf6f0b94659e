/*
 * Posts and removes chat message notifications. onReceive reads the channel URL from the
 * notification's JSON extra data, builds a notification whose tap opens the chat for that channel,
 * and posts it with the builder's group name as tag and an id derived from the URL. onReceiveRead
 * derives the same tag and id to cancel it. Look settings come from the injected chat notification
 * builder.
 */
package notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.notification.NotificationListener;

import java.util.Map;

import services.notification.Notification;

import utils.JsonUtils2;
import utils.StringUtils;

/**
 * This is a simple notification listener.
 */
public class SendBirdNotificationListener implements NotificationListener {
    private final SendBirdNotificationBuilder sendBirdBuilder;

    public SendBirdNotificationListener(SendBirdNotificationBuilder builder) {
        sendBirdBuilder = builder;
    }

    /**
     * The extra data is expected to hold a "channel" object, and its "channel_url" entry is
     * returned; null or empty extra data yields null.
     */
    private String extractChannelUrl(Notification notification) {
        if (!StringUtils.isNullOrEmpty(notification.getExtraData())) {
            Map<?, Map> extraData = JsonUtils2.readFromJson(notification.getExtraData(), Map.class);
            Map<?, String> channelMap = extraData.get("channel");
            return channelMap.get("channel_url");
        }
        return null;
    }

    private int channelNotificationId(String channelUrl) {
        if (StringUtils.isNullOrEmpty(channelUrl)) {
            // Messages with no channel URL all share the fixed id 100.
            return 100;
        }
        // Using the URL's hash gives every message in one channel the same id, so a new message
        // replaces that channel's previous notification instead of stacking.
        return channelUrl.hashCode();
    }


    protected NotificationCompat.Builder buildChatNotification(Context context, Notification notification, String channelUrl) {
        int notificationId = (int) notification.getId();
        Intent contentIntent = MainScreenHelper.createStartIntentOpenChat(MainApplication.getContext(), channelUrl);
        // setFlags overwrites any flags the helper put on the intent, leaving only
        // FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an already running target instead
        // of stacking a new one.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the truncated push id, not the channel-based notification id;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notificationId,
                contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new MigraineNotificationChannelManager(context)
                        .sendBirdNotificationBuilder()
                        .setLargeIcon(this.sendBirdBuilder.getLargeIcon(context))
                        .setSmallIcon(this.sendBirdBuilder.getNotificationIconId())
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getText())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setColor(this.sendBirdBuilder.getColor(context))
                        .setContentIntent(pendingIntent);
        // The expanded text style is applied only when the builder's big-text flag is set.
        if (this.sendBirdBuilder.hasBigText()) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(notification.getTitle())
                    .bigText(notification.getText()));
        }

        return builder;
    }


    @Override
    public void onReceive(Context context, Notification notification) {
        String channelUrl = extractChannelUrl(notification);
        NotificationCompat.Builder builder = buildChatNotification(context, notification, channelUrl);
        if (builder != null) {
            builder.setGroup(this.sendBirdBuilder.getNotificationGroup());
            android.app.Notification notif = builder.build();

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                    this.sendBirdBuilder.getNotificationGroup(), channelNotificationId(channelUrl), notif);
        }
    }

    @Override
    public void onReceiveRead(Context context, Notification notification) {
        final NotificationManager manager = (NotificationManager) MainApplication.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        String channelUrl = extractChannelUrl(notification);
        manager.cancel(this.sendBirdBuilder.getNotificationGroup(), channelNotificationId(channelUrl));
    }
}
