/*
 * Turns a received Notification into the Intent to launch when it is opened, as a singleton
 * extending the shared action intent builder. Both methods send URL-type notifications to the
 * in-app browser, reading the URL from the JSON extra data and using the notification title as the
 * page title. buildIntent passes every other type to the parent class, while buildIntent2 also
 * handles buddy requests by opening the main screen and returns null for anything else.
 */
package com.garbenor.migraineapp.notifications;

import android.content.Context;
import android.content.Intent;

import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.service.notification.AbstractNotificationActionIntentBuilder;

import services.migraine.MigraineNotificationType;
import services.migraine.buddy.BuddyRequest;
import services.notification.Notification;
import services.notification.NotificationType;
import services.notification.UrlExtraData;

import utils.JsonUtils2;

public class NotificationIntentBuilder extends AbstractNotificationActionIntentBuilder {

    private static final NotificationIntentBuilder INSTANCE = new NotificationIntentBuilder();

    public static NotificationIntentBuilder getInstance() {
        return INSTANCE;
    }

    @Override
    public Intent buildIntent(Context context, Notification notification) throws Exception {
        // Compared against the exact enum name, so a type that differs only in letter case falls
        // through to the parent builder.
        if (NotificationType.URL.name().equals(notification.getType())) {
            UrlExtraData extraData = JsonUtils2.readFromJson(notification.getExtraData(), UrlExtraData.class);
            return MBInAppBrowserActivity.createStartIntentWithUrl(context, extraData.getUrl(), notification.getTitle());
        }
        return super.buildIntent(context, notification);
    }

    @Override
    public Intent buildIntent2(Context context, Notification notification) {
        if (NotificationType.URL.name().equals(notification.getType())) {
            UrlExtraData extraData = JsonUtils2.readFromJson(notification.getExtraData(), UrlExtraData.class);
            return MBInAppBrowserActivity.createStartIntentWithUrl(context, extraData.getUrl(), notification.getTitle());
        }

        // Matched case-insensitively against the enum's string form, unlike the exact URL check
        // above.
        if (MigraineNotificationType.BUDDY_REQUEST.toString().equalsIgnoreCase(notification.getType())) {
            // Missing extra data gives a null request, and the main screen is still opened with
            // it.
            BuddyRequest buddyRequest = notification.getExtraData() != null ? JsonUtils2.readFromJson(notification.getExtraData(), BuddyRequest.class) : null;
            return MainScreenHelper.createStartIntent(context, buddyRequest);
        }
        // Unlike buildIntent, other types are not handed to the parent class here.
        return null;
    }
}
