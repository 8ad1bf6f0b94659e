/*
 * Maps the two push notification kinds to channel ids: PushNotification to the community news
 * channel and PushAlertNotification to the community alert channel.
 */
package com.garbenor.service.notification;

public enum NotificationChannelMapper {

    PushNotification(NotificationChannelManager.CHANNEL_ID_COMMUNITY_NEWS),
    PushAlertNotification(NotificationChannelManager.CHANNEL_ID_COMMUNITY_ALERT);

    private final String channelId;

    NotificationChannelMapper(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
