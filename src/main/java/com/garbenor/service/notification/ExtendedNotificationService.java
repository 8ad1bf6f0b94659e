/*
 * Package-private extension of NotificationService that adds lookup of one notification by id,
 * which the broadcast receiver uses to fetch the full extra data.
 */
package com.garbenor.service.notification;

import java.io.IOException;
import java.util.List;

import services.notification.Notification;
import services.notification.NotificationStatus;
import services.notification.Subscription;

interface ExtendedNotificationService extends NotificationService {

  /**
   * Looks the notification up for the configured user and app, not for a caller-supplied user.
   */
  Notification getNotification(long notificationId);

  @Override
  Subscription register() throws IOException;

  @Override
  void unregister() throws IOException;

  @Override
  String gcmToken();
  
  @Override
  Notification getNotificationByExternalId(String externalId);

  @Override
  void markRead(long notificationId);

  @Override
  void markDelivered(long notificationId);

  @Override
  List<Long> bulkUpdateNotificationStatusByTimestamp(Long timestamp, NotificationStatus status);

  @Override
  long getNotificationCount(long userId, String appId, boolean unreadOnly);

  @Override
  List<Notification> getNotifications(long userId, String appId, boolean limitToUnread, int offset, int limit);

}
