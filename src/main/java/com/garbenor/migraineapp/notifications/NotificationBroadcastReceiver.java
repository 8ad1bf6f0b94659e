/*
 * Routes incoming push broadcasts to notification listeners chosen by payload type, on top of
 * AbstractNotificationBroadcastReceiver. A static table maps type names to listeners whose
 * builders set the group, icon and big-text style, and unknown types fall back to a plain
 * listener. The receiver also builds the service configuration from the current session and
 * device, and sends errors to the application's exception reporter. onReceive logs each payload
 * except SendBird ones, passes non-Braze messages to the base class, and aborts ordered broadcasts
 * it handled.
 */
package com.garbenor.migraineapp.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braze.push.BrazeNotificationUtils;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.android.common.Messages;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.notification.AbstractNotificationBroadcastReceiver;
import com.garbenor.service.notification.NotificationListener;
import com.garbenor.service.notification.NotificationServiceConfig;
import com.garbenor.service.notification.listener.SimpleNotificationListener;

import analytics.EventKeys;
import app.resources.R;
import notifications.BroadcastNotificationBuilder;
import notifications.BuddyRequestNotificationListener;
import notifications.SendBirdNotificationBuilder;
import notifications.SendBirdNotificationListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import services.migraine.MigraineNotificationType;
import services.notification.NotificationType;

public class NotificationBroadcastReceiver extends AbstractNotificationBroadcastReceiver {

    private static final String CLASS_NAME = NotificationBroadcastReceiver.class.getName();
    /**
     * This listener handles any type that has no entry in listenersByType.
     */
    private static final NotificationListener defaultListener = new SimpleNotificationListener(
            new BroadcastNotificationBuilder()
    );

    /**
     * The map is raw and keyed by enum names as strings. It is filled once in the static block and
     * only read afterwards.
     */
    private static final Map listenersByType = new HashMap<String, NotificationListener>();
    static {
        final BroadcastNotificationBuilder urlBuilder = new BroadcastNotificationBuilder();
        urlBuilder.setNotificationGroup(MigraineNotificationType.URL.name());
        urlBuilder.setNotificationIconId(R.drawable.urlIcon);

        final BroadcastNotificationBuilder migraineFreeBuilder = new BroadcastNotificationBuilder();
        migraineFreeBuilder.setNotificationGroup(MigraineNotificationType.IN_APP.name());
        migraineFreeBuilder.setNotificationIconId(R.drawable.migraineFreeIcon);
        migraineFreeBuilder.setBigText(true);

        listenersByType.put(NotificationType.URL.name(), new SimpleNotificationListener(urlBuilder));
        listenersByType.put(MigraineNotificationType.BUDDY_REQUEST.name(), new BuddyRequestNotificationListener());
        // IN_APP and BASIC share one builder instance, so both use the same group, icon and
        // big-text style.
        listenersByType.put(NotificationType.IN_APP.name(), new SimpleNotificationListener(migraineFreeBuilder));
        listenersByType.put(NotificationType.BASIC.name(), new SimpleNotificationListener(migraineFreeBuilder));
        listenersByType.put(NotificationType.SENDBIRD.name(), new SendBirdNotificationListener(new SendBirdNotificationBuilder()));
    }

    @Override
    protected List<NotificationListener> getNotificationListeners(String type) {
        // The cast is needed because the map is declared raw.
        NotificationListener notificationListener = (NotificationListener) listenersByType.get(type);

        if (notificationListener == null) {
            // Always a one-element list. A null or unknown type gets the default listener.
            return Collections.singletonList(defaultListener);
        }

        return Collections.singletonList(notificationListener);
    }

    @Override
    protected NotificationServiceConfig getNotificationServiceConfig() {
        // A new config is built on each call, so it reflects the current token, user id and device
        // id.
        MigraineService migraineService = MigraineServiceFactory.getMigraineService();
        String deviceId = DeviceInfo.getDeviceInfoFetcher(MainApplication.getContext()).getDeviceId();
        return new NotificationServiceConfig(
                migraineService.getAuthToken(),
                MainApplication.getAppVersionCode(),
                Messages.getString("NotificationService.gcmSenderId"),
                migraineService.getUserId(),
                deviceId,
                MainApplication.getContext(),
                Messages.getString("MigraineService.appId")
        );
    }

    @Override
    protected void handleError(Exception e) {
        MainApplication.reportException(CLASS_NAME, e);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getExtras()!=null) {
            Bundle notificationPayload = intent.getExtras();
            // A payload with a "sendbird" key is not logged, but it still goes to the base class.
            if (notificationPayload.get("sendbird") == null) {
                RemoteNotificationLogger.logRemoteNotification(EventKeys.receiveRemoteNotificationEvent, notificationPayload);
            }
        }

        // Braze messages skip base handling and are not aborted, so other receivers of the
        // broadcast still get them.
        boolean isB = BrazeNotificationUtils.isBrazePushMessage(intent);
        if (!isB) {
            super.onReceive(context, intent);
            // abortBroadcast is valid only for ordered broadcasts. It stops lower-priority
            // receivers from getting a message already handled here.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

}
