/*
 * Callback contract for a received push notification and for one later reported as read.
 */
package com.garbenor.service.notification;

import android.content.Context;

import services.notification.Notification;

public interface NotificationListener {

    void onReceive(Context context, Notification notification);

    void onReceiveRead(Context context, Notification notification);
}
