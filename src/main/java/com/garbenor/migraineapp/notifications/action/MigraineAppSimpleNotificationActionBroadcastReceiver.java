/*
 * Fills in the hooks of AbstractNotificationActionBroadcastReceiver for this app. It builds the
 * intent that a tapped notification opens, reports errors through MainApplication, logs remote
 * push click events through RemoteNotificationLogger, and marks notifications as read.
 */
package com.garbenor.migraineapp.notifications.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.notifications.NotificationIntentBuilder;
import com.garbenor.migraineapp.notifications.RemoteNotificationLogger;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.notification.listener.AbstractNotificationActionBroadcastReceiver;

import analytics.EventKeys;

import services.notification.Notification;

public class MigraineAppSimpleNotificationActionBroadcastReceiver extends
    AbstractNotificationActionBroadcastReceiver {

  /**
   * Tag sent with each exception passed to MainApplication.reportException.
   */
  private static final String className =
      MigraineAppSimpleNotificationActionBroadcastReceiver.class.getName();

  @Override
  protected Intent getIntentForNotification(Context context, Notification notification) {
    // Stays null when NotificationIntentBuilder throws. The exception goes to handleError first,
    // so the caller receives null instead of the exception.
    Intent intent = null;
    try {
      intent = NotificationIntentBuilder.getInstance().buildIntent(context, notification);
    } catch (Exception e) {
      handleError(e);
    }
    return intent;
  }

  @Override
  protected void handleError(Exception e) {
    MainApplication.reportException(className, e);
  }

  @Override
  protected void logEventClickRemotePush(Bundle extras) {
    RemoteNotificationLogger.logRemoteNotification(EventKeys.clickRemotePushEvent, extras);
  }

  @Override
  protected void logEventClickRemotePushOpenSucceed(Notification notification) {
    RemoteNotificationLogger
        .logRemoteNotification(EventKeys.clickRemotePushOpenSuccessEvent, notification);
  }

  @Override
  protected void logEventClickRemotePushOpenFail(Bundle extras) {
    RemoteNotificationLogger.logRemoteNotification(EventKeys.clickRemotePushOpenFailEvent, extras);
  }

  @Override
  protected void markNotificationAsRead(Long notificationId) {
    MigraineService service = MigraineServiceFactory.getMigraineService();
    // A user id of -1 skips the service call and leaves the notification unmarked.
    if (service.getUserId() != -1L) {
      service.markNotificationAsRead(notificationId);
    }
  }
}
