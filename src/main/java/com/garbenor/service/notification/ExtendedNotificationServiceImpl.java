/*
 * Client-side notification service that turns calls into requests on a NotificationServiceClient,
 * using user, device and app ids from a NotificationServiceConfig. Registration gets an FCM token,
 * records it on the server as an active subscription and stores the token with the app version in
 * shared preferences. Unregistration deletes the FCM token and records the subscription as
 * inactive. Creating a subscription that already exists on the server turns into an update of that
 * subscription.
 */
package com.garbenor.service.notification;

import android.content.SharedPreferences;

import requests.NotificationStatusRequest;
import requests.NotificationStatusTimestampRequest;
import requests.SubscriptionRequest;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.javax.ws.rs.UnprocessableEntityException;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import services.common.DuplicateEntityException;
import services.common.ValidatedEntity;
import services.migraine.rest.client.notification.NotificationServiceClient;
import services.notification.Notification;
import services.notification.NotificationStatus;
import services.notification.Subscription;
import services.notification.SubscriptionType;

import di.DependencyInjection;

class ExtendedNotificationServiceImpl implements ExtendedNotificationService {

    final static String TAG = ExtendedNotificationServiceImpl.class.getName();
    private final NotificationServiceConfig notificationServiceInfo;
    private final NotificationServiceClient service;

    public ExtendedNotificationServiceImpl(NotificationServiceConfig notificationServiceInfo, String errorEmail, String errorEmailComment) {
        this(notificationServiceInfo, errorEmail, errorEmailComment, null);  
    }
    
    public ExtendedNotificationServiceImpl(NotificationServiceConfig notificationServiceInfo, String errorEmail, String errorEmailComment,
                                           NotificationServiceClient mockService) {
        this.notificationServiceInfo = notificationServiceInfo;
        // A non-null client replaces the one from DependencyInjection, which lets tests supply
        // their own.
        this.service = mockService == null ? DependencyInjection.get(NotificationServiceClient.class) : mockService;
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceUtils.getSharedPreferences(notificationServiceInfo.getContext(),
          Constants.SHARED_PREF_FILE_NAME);
    }

    
    /**
     * commit writes at once and returns whether the write succeeded.
     */
    private static Boolean storeRegistrationId(SharedPreferences prefs, String registrationId, Long registerVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constants.SHARED_PREF_GSM_REG_ID, registrationId);
        editor.putLong(Constants.SHARED_PREF_GSM_REGISTER_VERSION, registerVersion);
        return editor.commit();
    }

    @Override
    public List<Long> bulkUpdateNotificationStatusByTimestamp(Long timestamp, NotificationStatus status) {
        long userId = notificationServiceInfo.getUserId();
        String deviceId = notificationServiceInfo.getDeviceId();
        String appId = notificationServiceInfo.getAppId();
        NotificationStatusTimestampRequest request = new NotificationStatusTimestampRequest(timestamp, status);
        return service.bulkUpdateNotificationStatusByTimeStamp(userId, deviceId, appId, request);
    }

    @Override
    public String gcmToken() {
        SharedPreferences sharedPreference = getSharedPreferences();
        return sharedPreference.getString(Constants.SHARED_PREF_GSM_REG_ID, null);
    }

    @Override
    public Notification getNotification(long notificationId) {
        long userId = notificationServiceInfo.getUserId();
        String appId = notificationServiceInfo.getAppId();
        return service.getNotification(userId, appId, notificationId);
    }

    @Override
    public Notification getNotificationByExternalId(String externalId) {
        long userId = notificationServiceInfo.getUserId();
        String appId = notificationServiceInfo.getAppId();
        return service.getNotificationByExternalId(userId, appId, externalId);
    }

    @Override
    public long getNotificationCount(long userId, String appId, boolean unreadOnly) {
        // Unlike getNotification, this method and getNotifications use the user and app ids passed
        // in, not the config's.
        return service.getNotificationsCount(userId, appId, true, unreadOnly);
    }

    @Override
    public List<Notification> getNotifications(long userId, String appId, boolean limitToUnread, int offset, int limit) {
        return service.getNotifications(userId, appId, 0L, false, limitToUnread, offset, limit);
    }


    @Override
    public void markDelivered(long notificationId) {
        long userId = notificationServiceInfo.getUserId();
        String deviceId = notificationServiceInfo.getDeviceId();
        String appId = notificationServiceInfo.getAppId();
        NotificationStatusRequest request = new NotificationStatusRequest(NotificationStatus.DELIVERED);
        service.updateNotificationStatus(userId, deviceId, appId, notificationId, request);
    }

    @Override
    public void markRead(long notificationId) {
        long userId = notificationServiceInfo.getUserId();
        String deviceId = notificationServiceInfo.getDeviceId();
        String appId = notificationServiceInfo.getAppId();
        NotificationStatusRequest request = new NotificationStatusRequest(NotificationStatus.READ);
        service.updateNotificationStatus(userId, deviceId, appId, notificationId, request);
    }

    /**
     * Tries to create the subscription first. If the server rejects it with a
     * DuplicateEntityException, the existing entity's id is set on the given subscription, so the
     * caller's object is changed, and that record is updated instead. Any other rejection is
     * rethrown.
     */
    ValidatedEntity<Subscription> recordOrUpdateSubscription(Subscription subscription) {
        SubscriptionRequest request = new SubscriptionRequest();
        request.setSubscription(subscription);
        try {
            return service.createSubscription(notificationServiceInfo.getUserId(), request);
        } catch (UnprocessableEntityException e) {
            if (e.getCauseSummary() != null) {
                Throwable originalThrowable = e.getCauseSummary().unwrapOriginalException();
                if (originalThrowable instanceof DuplicateEntityException) {
                    Object dup = ((DuplicateEntityException) originalThrowable).getDuplicateObject();
                    // The duplicate object is assumed to be the numeric id of the existing
                    // subscription.
                    long id = ((Number)dup).longValue();
                    SubscriptionRequest req2 = new SubscriptionRequest();
                    subscription.setId(id);
                    req2.setSubscription(subscription);
                    return service.updateSubscription(notificationServiceInfo.getUserId(), subscription.getId(), req2);
                }
            }
            throw e;
        }
    }

    @Override
    public Subscription register() throws IOException {
        NotificationServiceConfig notificationServiceInfo = this.notificationServiceInfo;
        SharedPreferences prefs = getSharedPreferences();
        long registerVersion = prefs.getLong(Constants.SHARED_PREF_GSM_REGISTER_VERSION, -1);
        // Registration is needed only when no token is stored, no version is stored, or the stored
        // version is older than the app; otherwise the method returns null and does nothing.
        if (!(prefs.getString(Constants.SHARED_PREF_GSM_REG_ID, null) != null && registerVersion != -1
            && registerVersion >= notificationServiceInfo.getAppVersion())) {

            // When the device is offline, registration is skipped without error and retried on the
            // next call, because nothing is stored.
            if(!DeviceInfo.getDeviceInfoFetcher(notificationServiceInfo.getContext()).isOnline()) {
                return null;
            }
            
            notificationServiceInfo.getAppVersion();
            String registrationId = registerToFCM(notificationServiceInfo.getSenderId());
            Subscription subscription = new Subscription(
              notificationServiceInfo.getUserId(),
              SubscriptionType.GCM,
              null,
              notificationServiceInfo.getAppId(),
              notificationServiceInfo.getDeviceId(),
              true,
              registrationId,
              new Date()
            );
            ValidatedEntity<Subscription> result = recordOrUpdateSubscription(subscription);
            subscription = result.getEntity();
            // Storing the token comes only after the server accepted the subscription, so a server
            // failure leaves the old state and the next call tries again.
            storeRegistrationId(prefs, registrationId, notificationServiceInfo.getAppVersion());
            return subscription;
        }
        return null;
    }

    /**
     * Blocks the calling thread until the callback counts the latch down. The result is whatever
     * the callback stored, or null if it stored nothing. Interruption and a failed token fetch
     * surface as IOException.
     */
    protected String registerToFCM(String senderId) throws IOException {
      CountDownLatch countDownLatch = new CountDownLatch(1);
      AtomicReference<String> ref = new AtomicReference<>();
      AtomicReference<Exception> error = new AtomicReference<>();

      FirebaseMessaging.getInstance().getToken()
        .addOnCompleteListener(task -> {
          if (task.isSuccessful()) {
            String token = task.getResult();
            ref.set(token);
          } else {
            Exception cause = task.getException();
            // A failed task with no exception still gets an IOException, so a failure is never
            // reported as a null token.
            error.set(cause != null ? cause : new IOException("FCM token request did not complete"));
          }
          countDownLatch.countDown();

        });
      try {
        countDownLatch.await();
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
      if (error.get() != null) {
        throw new IOException(error.get());
      }

      return ref.get();

    }

    @Override
    public void unregister() throws IOException {
        NotificationServiceConfig notificationServiceInfo = this.notificationServiceInfo;
        // The delete calls return tasks that are not waited for, so the server update below can
        // run before FCM has finished.
        unregisterFromFCM();
        String registrationId  = getSharedPreferences().getString(Constants.SHARED_PREF_GSM_REG_ID, null);
        // The subscription is sent with the active flag false and the last stored token, which is
        // null if none was stored, and the duplicate handling in recordOrUpdateSubscription turns
        // this into an update of the existing record.
        Subscription subscription = new Subscription(
          notificationServiceInfo.getUserId(),
          SubscriptionType.GCM,
          null,
          notificationServiceInfo.getAppId(),
          notificationServiceInfo.getDeviceId(),
          false,
          registrationId,
          new Date());
        recordOrUpdateSubscription(subscription);
    }

    protected void unregisterFromFCM() {
      FirebaseInstallations.getInstance().delete();
      FirebaseMessaging.getInstance().deleteToken();
    }
}
