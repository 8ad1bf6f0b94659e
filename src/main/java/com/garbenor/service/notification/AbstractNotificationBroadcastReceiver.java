/*
 * Broadcast receiver for push messages that comes in two formats. A bundle with an "id" string
 * becomes a Notification that is handled on NotificationService.EXECUTOR: full extra data is
 * fetched if needed, the subclass's listeners are called, and then the notification is marked
 * delivered. A bundle carrying a "sendbird" payload is parsed from JSON and handed to the
 * listeners on the calling thread. Anything else is reported through handleError and, for ordered
 * broadcasts, aborted.
 */
package com.garbenor.service.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Date;
import java.util.List;
import java.util.Map;

import services.notification.Notification;
import services.notification.NotificationStatus;
import services.notification.NotificationType;

import utils.JsonUtils2;
import utils.StringUtils;

public abstract class AbstractNotificationBroadcastReceiver extends BroadcastReceiver {

  private static final String TAG = AbstractNotificationBroadcastReceiver.class.getName();


  /**
   * The factory result is cast, so the configured service must implement
   * ExtendedNotificationService, or this throws ClassCastException.
   */
  ExtendedNotificationService getNotificationService() {
    return (ExtendedNotificationService) NotificationServiceFactory.getNotificationService(getNotificationServiceConfig());
  }

  protected abstract NotificationServiceConfig getNotificationServiceConfig();

  protected abstract List<NotificationListener> getNotificationListeners(String type);


  private void callListener(Context ctx, Notification notification) {
    try {
      // A listener that throws stops the loop, so the listeners after it are not called for this
      // notification.
      for (NotificationListener listener : getNotificationListeners(notification.getType())) {
        if (NotificationStatus.READ.equals(notification.getStatus())) {
          listener.onReceiveRead(ctx, notification);
        } else {
          listener.onReceive(ctx, notification);
        }
      }
    } catch (Exception e) {
      handleError(e);
    }
  }

  protected abstract void handleError(Exception e);

  /**
   * Returns null when there are no extras or no "id", which makes onReceive try the sendbird
   * format next.
   */
  private Notification createFromBundle(Bundle extras) {
    if (extras == null) {
      return null;
    }
    String notificationId = extras.getString("id");
    if (notificationId == null) {
      return null;
    }

    // Missing "hasMoreData" counts as false and missing "status" as SENT; the last argument, a
    // date, is left null.
    try {
      return new Notification(
          Long.valueOf(notificationId),
          extras.getString("type"),
          extras.getString("title"),
          extras.getString("text"),
          Boolean.valueOf(extras.getString("hasMoreData", "false")).booleanValue(),
          extras.getString("extraData"),
          NotificationStatus.valueOf(extras.getString("status",
              NotificationStatus.SENT.name())),
          null);
    } catch (NumberFormatException e) {
      // A non-numeric id is treated like a missing one.
      return null;
    }
  }
  
  public void handleNotification(final Context context, Notification notification) {
    ExtendedNotificationService notificationService = getNotificationService();
    try {
      // If fetching the full notification fails, the error is reported and the listeners still
      // run, with the partial extra data.
      if (notification.getHasMoreData()) {
        // pull the whole notification from the server if needed
        Notification notificationOnServer = notificationService.getNotification(notification.getId());

        notification.setExtraData(notificationOnServer.getExtraData());
        notification.setHasMoreData(false);
      }
    } catch (Exception e) {
      handleError(e);
    }

    callListener(context, notification);

    // READ notifications are not sent back as delivered, and a failed report goes to handleError
    // instead of being thrown.
    if (!NotificationStatus.READ.equals(notification.getStatus())) {
      try {
        notificationService.markDelivered(notification.getId());
      } catch (Exception e) {
        handleError(e);
      }
    }
  }

  /**
   * Sendbird notifications skip the server fetch and the delivery report, because they do not come
   * from the notification service.
   */
  public void handleSendBirdNotification(final Context context, Notification notification) {
    callListener(context, notification);
  }

  @Override
  public void onReceive(final Context ctx, Intent intent) {
    Notification notification = createFromBundle(intent.getExtras());
    if (notification != null) {
      // The work runs off the receiver thread, because handleNotification makes blocking network
      // calls.
      new AsyncTask<Notification, Void, Void>() {
        @Override
        protected Void doInBackground(Notification... params) {
          handleNotification(ctx, params[0]);
          return null;
        }
      }.executeOnExecutor(NotificationService.EXECUTOR, notification);
      // The result code is set at once, before the background task has finished.
      if (isOrderedBroadcast()) {
        setResultCode(Activity.RESULT_OK);
      }
    } else if (intent.getExtras() != null && intent.getExtras().get(Constants.NOTIFICATION_PAYLOAD_SENDBIRD_KEY) != null) {
      Bundle extras = intent.getExtras();
      String pushAlert = extras.getString("message");
      String pushPayload = extras.getString("sendbird");

      // The payload is parsed into a raw Map, so the casts below fail with an exception if a field
      // has another type or is missing, and that exception ends in handleError.
      Map<String, Object> map = JsonUtils2.readFromJson(pushPayload, Map.class);

      if (!StringUtils.isNullOrEmpty(pushAlert)) {
        try {
          Object messageId = map.get("message_id");
          // the message id may be deserialized as an Integer
          if (messageId instanceof Integer) {
            messageId = (long) ((Integer) messageId);
          }
          Map<String, Object> channel = (Map<String, Object>) map.get("channel");
          String channelId = (String) channel.get("custom_type");
          Map<String, Object> sender = (Map<String, Object>) map.get("sender");
          String title = (String) sender.get("name");
          String message;

          // Direct messages use the sender's name and the message text; for any other channel type
          // the title is the channel name and the body is the push_alert text.
          if (channelId.equalsIgnoreCase("DIRECT_MESSAGE")) {
            message = (String) map.get("message");
          } else {
            title = (String) channel.get("name");
            message = (String) map.get("push_alert");
          }
          Long timeStamp = (Long) map.get("created_at");

          // hasMoreData is true and the raw payload is passed as extra data, so listeners can read
          // any sendbird field themselves.
          handleSendBirdNotification(ctx, new Notification(
              (Long) messageId,
              NotificationType.SENDBIRD.name(),
              title,
              message,
              true,
              pushPayload,
              NotificationStatus.SENT,
              new Date(timeStamp)));
        } catch (Exception ee) {
          handleError(ee);
        }
      }

      // Reached even when the push alert is empty or parsing failed, so a recognised sendbird
      // bundle always ends with RESULT_OK.
      if (isOrderedBroadcast()) {
        setResultCode(Activity.RESULT_OK);
      }

    } else {
      handleError(new IllegalArgumentException("Notification format is invalid"));
      if (isOrderedBroadcast()) {
        setResultCode(Activity.RESULT_CANCELED);
        // Aborting an ordered broadcast stops it from reaching receivers of lower priority.
        abortBroadcast();
      }
    }
  }
}
