/*
 * Declares the remote notification endpoints as a Retrofit interface. They read a user's
 * notifications for an app, either as a count, as a list or one by id, change one notification's
 * status from a device, and create or update subscriptions. Every result comes wrapped in
 * ApiResult, and the status and subscription calls also wrap their entity in an EntityEnvelope.
 */
package com.garbenor.service.notification;

import com.garbenor.common.EntityEnvelope;
import com.garbenor.service.common.rest.ApiResult;
import com.garbenor.service.notification.request.NotificationStatusRequest;
import com.garbenor.service.notification.request.SubscriptionRequest;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface NotificationServiceRestAPI {

  /**
   * Uses the same path and query parameters as getNotifications; only the declared return type
   * differs. The countOnly flag the caller passes must therefore fit the Long result expected
   * here.
   */
  @GET("/v2/users/{userId}/apps/{appId}/notifications")
  public ApiResult<Long> getNotificationsCount(@Path("userId") long userId,
                                               @Path("appId") String appId,
                                               @Query("countOnly") boolean countOnly,
                                               @Query("unread") boolean unread);

  @GET("/v2/users/{userId}/apps/{appId}/notifications")
  public ApiResult<List<Notification>> getNotifications(@Path("userId") long userId,
                                                        @Path("appId") String appId,
                                                        @Query("countOnly") boolean countOnly,
                                                        @Query("unread") boolean unread);

  /**
   * Unlike the read calls, the status update is scoped to a device as well as the app, and the new
   * status travels in the request body.
   */
  @PUT("/v2/users/{userId}/devices/{deviceId}/apps/{appId}/notifications/{notificationId}/status")
  public ApiResult<EntityEnvelope<NotificationStatus>> updateNotificationStatus(
      @Path("userId") long userId,
      @Path("deviceId") String deviceId,
      @Path("appId") String appId,
      @Path("notificationId") long notificationId,
      @Body NotificationStatusRequest notificationStatusRequest);

  @POST("/v2/users/{userId}/subscriptions")
  public ApiResult<EntityEnvelope<Subscription>> createSubscription(
      @Path("userId") long userId,
      @Body SubscriptionRequest subscriptionRequest);

  /**
   * Updates with PUT on the subscription id, while creation POSTs to the user's subscriptions
   * collection; both send a SubscriptionRequest body.
   */
  @PUT("/v2/users/{userId}/subscriptions/{subscriptionId}")
  public ApiResult<EntityEnvelope<Subscription>> updateSubscription(
      @Path("userId") long userId,
      @Path("subscriptionId") long subscriptionId,
      @Body SubscriptionRequest subscriptionRequest);

  @GET("/v2/users/{userId}/apps/{appId}/notifications/{notificationId}")
  ApiResult<Notification> getNotification(
      @Path("userId") long userId,
      @Path("appId") String appId,
      @Path("notificationId") long notificationId);

}
