/*
 * Registers the app's two Android notification channels and hands out NotificationCompat builders
 * bound to them. Each NotificationChannelMeta constant carries a channel id, string resources for
 * name and description, and an importance. createNotificationChannels walks the constants,
 * resolves the strings through the held Context and registers one badge-showing channel per
 * constant. The builder methods take their channel id from NotificationChannelMapper, so the
 * channels should be created before notifications built from them are posted.
 */
package com.garbenor.service.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;

import com.garbenor.migraineapp.R;

public class NotificationChannelManager {

    public static final String TAG = "com.garbenor.service.notification.NotificationChannelManager";
    public static final String CHANNEL_ID_COMMUNITY_NEWS = "notification_channel_community_news";  //importance IMPORTANCE_LOW
    public static final String CHANNEL_ID_COMMUNITY_ALERT = "notification_channel_community_alert";//importance IMPORTANCE_DEFAULT

    /**
     * Static table of channel definitions; adding a constant here is enough for
     * createNotificationChannels to register one more channel.
     */
    enum NotificationChannelMeta {
        COMMUNITY_NEWS(CHANNEL_ID_COMMUNITY_NEWS,
                R.string.NEWS_NAME,
                R.string.NEWS_DESCRIPTION,
                NotificationManager.IMPORTANCE_LOW
        ),

        COMMUNITY_ALERT(CHANNEL_ID_COMMUNITY_ALERT,
                R.string.ALERT_NAME,
                R.string.ALERT_DESCRIPTION,
                NotificationManager.IMPORTANCE_DEFAULT
        );

        final String channelId;
        final int channelNameRes;
        final int channelDescriptionRes;
        final int importance;

        NotificationChannelMeta(String channelId, int channelNameRes, int channelDescriptionRes, int importance) {
            this.channelId = channelId;
            this.channelNameRes = channelNameRes;
            this.channelDescriptionRes = channelDescriptionRes;
            this.importance = importance;
        }
    }

    protected final Context mContext;

    public NotificationChannelManager(Context context) {
        mContext = context;
    }

    /**
     * Android keeps an existing channel when its id is registered again, so repeated calls update
     * its name and description instead of adding channels. If the system service is unavailable,
     * the channel is not registered and no error is raised.
     */
    private void createNotificationChannel(String channelId, String channelName, String description, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(true);
        channel.setDescription(description);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void createNotificationChannels() {
        Arrays.asList(NotificationChannelMeta.values()).forEach(it ->
                    createNotificationChannel(it.channelId,
                            mContext.getString(it.channelNameRes),
                            mContext.getString(it.channelDescriptionRes),
                            it.importance));
    }

    public NotificationCompat.Builder getNotificationBuilder(String channelId) {
        return new NotificationCompat.Builder(mContext, channelId);
    }

    /**
     * Alert builders use the IMPORTANCE_DEFAULT community alert channel, while plain push builders
     * use the IMPORTANCE_LOW community news channel.
     */
    public NotificationCompat.Builder pushAlertNotificationBuilder() {
        return getNotificationBuilder(NotificationChannelMapper.PushAlertNotification.getChannelId());
    }

    public NotificationCompat.Builder pushNotificationBuilder() {
        return getNotificationBuilder(NotificationChannelMapper.PushNotification.getChannelId());
    }


}
