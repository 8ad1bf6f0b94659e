/*
 * Implements NotificationServiceClient by forwarding each call to the NotificationServiceRestAPI
 * given to the constructor, with the same arguments in the same order. Every method wraps its
 * service call in a lambda passed to RestAPIUtils.unwrapBlocking and returns what that helper
 * yields, so callers use plain non-suspending functions. The only state is the service reference,
 * and the class itself adds no error handling, caching or validation.
 */
package services.migraine.rest.client.notification

import requests.BulkNotificationRequestBody
import requests.NotificationStatusRequest
import requests.NotificationStatusTimestampRequest
import requests.SubscriptionRequest

import services.common.ValidatedEntity
import services.migraine.rest.client.RestAPIUtils
import services.notification.BulkNotificationRequest
import services.notification.Notification
import services.notification.NotificationStatus
import services.notification.Subscription

class NotificationServiceClientImpl(
    private val service: NotificationServiceRestAPI
) : NotificationServiceClient {
    override fun createSubscription(userId: Long, params: SubscriptionRequest): ValidatedEntity<Subscription> {
        // Any conversion or failure handling of the service result happens inside unwrapBlocking,
        // since no try or catch surrounds it here.
        return RestAPIUtils.unwrapBlocking {
            service.createSubscription(userId, params)
        }
    }

    override fun updateSubscription(userId: Long, subscriptionId: Long, params: SubscriptionRequest): ValidatedEntity<Subscription> {
        return RestAPIUtils.unwrapBlocking {
            service.updateSubscription(userId, subscriptionId, params)
        }
    }

    override fun getNotifications(
        userId: Long,
        appId: String,
        scheduledBefore: Long,
        countOnly: Boolean,
        unread: Boolean,
        pageIndex: Int,
        pageSize: Int
    ): List<Notification> {
        return RestAPIUtils.unwrapBlocking {
            // Arguments go by position, so their order must match the service method; swapping
            // countOnly and unread, or pageIndex and pageSize, would still compile.
            service.getNotifications(userId, appId, scheduledBefore, countOnly, unread, pageIndex, pageSize)
        }
    }

    override fun getNotificationsCount(userId: Long, appId: String, countOnly: Boolean, unread: Boolean): Long {
        return RestAPIUtils.unwrapBlocking {
            service.getNotificationsCount(userId, appId, countOnly, unread)
        }
    }

    override fun updateNotificationStatus(
        userId: Long,
        deviceId: String,
        appId: String,
        notificationId: Long,
        params: NotificationStatusRequest
    ): ValidatedEntity<NotificationStatus> {
        return RestAPIUtils.unwrapBlocking {
            // deviceId and appId are both Strings, so they too rely on positional order matching
            // the service signature.
            service.updateNotificationStatus(userId, deviceId, appId, notificationId, params)
        }
    }

    override fun getNotification(userId: Long, appId: String, notificationId: Long): Notification {
        return RestAPIUtils.unwrapBlocking {
            service.getNotification(userId, appId, notificationId)
        }
    }

    override fun getNotificationByExternalId(userId: Long, appId: String, senderAppNotificationId: String): Notification {
        return RestAPIUtils.unwrapBlocking {
            service.getNotificationByExternalId(userId, appId, senderAppNotificationId)
        }
    }

    override fun createBulkNotificationRequest(
        appId: String,
        params: BulkNotificationRequestBody
    ): ValidatedEntity<BulkNotificationRequest> {
        return RestAPIUtils.unwrapBlocking {
            service.createBulkNotificationRequest(appId, params)
        }
    }


    override fun bulkUpdateNotificationStatusByTimeStamp(
        userId: Long,
        deviceId: String,
        appId: String,
        params: NotificationStatusTimestampRequest
    ): List<Long> {
        return RestAPIUtils.unwrapBlocking {
            // The List of Long comes back from the service through unwrapBlocking without being
            // changed by this method.
            service.bulkUpdateNotificationStatusByTimeStamp(userId, deviceId, appId, params)
        }
    }
}
