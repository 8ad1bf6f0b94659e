/*
 * Declares the Retrofit calls for the notification service. Each suspend method maps to one v4
 * path and decodes the reply as an ApiResult. Reads return notifications or a count, while writes
 * wrap the created or changed entity in a ValidatedEntity. Every user, app, device and
 * notification id comes from the method's own parameters, so no state is kept between calls.
 */
package services.migraine.rest.client.notification

import requests.NotificationStatusTimestampRequest
import requests.BulkNotificationRequestBody
import requests.SubscriptionRequest
import requests.NotificationStatusRequest

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Body

import services.common.ApiResult
import services.common.ValidatedEntity
import services.notification.BulkNotificationRequest
import services.notification.Notification
import services.notification.NotificationStatus
import services.notification.Subscription

interface NotificationServiceRestAPI
{
  @GET("/v4/users/{userId}/apps/{appId}/notifications/{notificationId}")
  suspend fun getNotification(
    @Path("userId") userId: Long,
    @Path("appId") appId: String,
    @Path("notificationId") notificationId: Long
  ): ApiResult<Notification>

  // Looks a notification up by the sender app's own String id rather than by the numeric
  // notificationId.
  @GET("/v4/users/{userId}/apps/{appId}/notifications/external/{senderAppNotificationId}")
  suspend fun getNotificationByExternalId(
    @Path("userId") userId: Long,
    @Path("appId") appId: String,
    @Path("senderAppNotificationId") senderAppNotificationId: String
  ): ApiResult<Notification>

  // Uses the same path as getNotificationsCount, and only the query set and the decoded type
  // differ, so this call expects a page of notifications.
  @GET("/v4/users/{userId}/apps/{appId}/notifications")
  suspend fun getNotifications(
    @Path("userId") userId: Long,
    @Path("appId") appId: String,
    @Query("scheduledBefore") scheduledBefore: Long,
    @Query("countOnly") countOnly: Boolean,
    @Query("unread") unread: Boolean,
    @Query("pageIndex") pageIndex: Int,
    @Query("pageSize") pageSize: Int
  ): ApiResult<List<Notification>>

  // Sends the same GET as getNotifications without paging or scheduledBefore, and whatever
  // countOnly value is sent, the reply must decode as a Long.
  @GET("/v4/users/{userId}/apps/{appId}/notifications")
  suspend fun getNotificationsCount(
    @Path("userId") userId: Long,
    @Path("appId") appId: String,
    @Query("countOnly") countOnly: Boolean,
    @Query("unread") unread: Boolean
  ): ApiResult<Long>

  @POST("/v4/apps/{senderAppId}/bulkNotificationRequests")
  suspend fun createBulkNotificationRequest(
    @Path("senderAppId") senderAppId: String,
    @Body request: BulkNotificationRequestBody
  ): ApiResult<ValidatedEntity<BulkNotificationRequest>>

  // The Kotlin name ownerId fills the {userId} segment, here and in updateSubscription.
  @POST("/v4/users/{userId}/subscriptions")
  suspend fun createSubscription(
    @Path("userId") ownerId: Long,
    @Body request: SubscriptionRequest
  ): ApiResult<ValidatedEntity<Subscription>>

  @PUT("/v4/users/{userId}/devices/{deviceId}/apps/{appId}/notifications/{notificationId}/status")
  suspend fun updateNotificationStatus(
    @Path("userId") userId: Long,
    @Path("deviceId") deviceId: String,
    @Path("appId") appId: String,
    @Path("notificationId") notificationId: Long,
    @Body notificationStatus: NotificationStatusRequest
  ): ApiResult<ValidatedEntity<NotificationStatus>>

  @PUT("/v4/users/{userId}/subscriptions/{subscriptionId}")
  suspend fun updateSubscription(
    @Path("userId") ownerId: Long,
    @Path("subscriptionId") subscriptionId: Long,
    @Body request: SubscriptionRequest
  ): ApiResult<ValidatedEntity<Subscription>>

  // Changes statuses for one device and app in a single PUT with no notificationId in the path,
  // and returns a list of Long.
  @PUT("/v4/users/{userId}/devices/{deviceId}/apps/{appId}/notifications/status")
  suspend fun bulkUpdateNotificationStatusByTimeStamp(
    @Path("userId") userId: Long,
    @Path("deviceId") deviceId: String,
    @Path("appId") appId: String,
    @Body request: NotificationStatusTimestampRequest
  ): ApiResult<List<Long>>
}
