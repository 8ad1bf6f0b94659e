/*
 * Declares blocking operations on notifications, their statuses, subscriptions and bulk
 * notification requests, each keyed by a user id, an app id or both. Create and update calls
 * return ValidatedEntity wrappers, while reads return plain Notification values, lists or a count.
 * The interface imposes no order on its calls.
 */
package services.migraine.rest.client.notification

import requests.BulkNotificationRequestBody
import requests.NotificationStatusRequest
import requests.NotificationStatusTimestampRequest
import requests.SubscriptionRequest

import services.common.ValidatedEntity
import services.notification.BulkNotificationRequest
import services.notification.Notification
import services.notification.NotificationStatus
import services.notification.Subscription

interface NotificationServiceClient {
  fun createSubscription(userId: Long,
                         params: SubscriptionRequest): ValidatedEntity<Subscription>

  fun updateSubscription(userId: Long,
                         subscriptionId: Long,
                         params: SubscriptionRequest): ValidatedEntity<Subscription>

  /**
   * Paging comes from pageIndex and pageSize, and scheduledBefore is a Long; the interface sets no
   * ranges on any of them.
   */
  fun getNotifications(userId: Long,
                       appId: String,
                       scheduledBefore: Long,
                       countOnly: Boolean,
                       unread: Boolean,
                       pageIndex: Int,
                       pageSize: Int): List<Notification>

  fun getNotificationsCount(userId: Long,
                            appId: String,
                            countOnly: Boolean,
                            unread: Boolean): Long

  fun updateNotificationStatus(userId: Long,
                               deviceId: String,
                               appId: String,
                               notificationId: Long,
                               params: NotificationStatusRequest): ValidatedEntity<NotificationStatus>

  fun getNotification(userId: Long,
                      appId: String,
                      notificationId: Long): Notification

  /**
   * Finds a notification by the String senderAppNotificationId rather than by the Long
   * notificationId that getNotification takes.
   */
  fun getNotificationByExternalId(userId: Long,
                                  appId: String,
                                  senderAppNotificationId: String): Notification

  fun createBulkNotificationRequest(appId: String,
                                    params: BulkNotificationRequestBody): ValidatedEntity<BulkNotificationRequest>

  /**
   * Takes a deviceId like updateNotificationStatus but returns a List of Long rather than a
   * ValidatedEntity.
   */
  fun bulkUpdateNotificationStatusByTimeStamp(userId: Long,
                                              deviceId: String,
                                              appId: String,
                                              params: NotificationStatusTimestampRequest): List<Long>

}
