/*
 * Turns a notification into the Intent that opens it. URL notifications open the in-app browser on
 * the URL from their JSON extra data, IN_APP notifications become an action intent built from the
 * screen name and parameters, and every other type goes to the subclass's buildIntent2.
 */
package com.garbenor.service.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

import com.garbenor.migraineapp.view.activity.MBInAppBrowserActivity;

import services.notification.InAppExtraData;
import services.notification.Notification;
import services.notification.NotificationType;
import services.notification.UrlExtraData;

import utils.JsonUtils2;

public abstract class AbstractNotificationActionIntentBuilder {

    public Intent buildIntent(Context context, Notification notification) throws Exception {

        // The notification type is compared as a string with the enum constant names, so a type
        // with different case falls through to buildIntent2.
        if (NotificationType.URL.name().equals(notification.getType())) {

            UrlExtraData extraData = JsonUtils2.readFromJson(notification.getExtraData(), UrlExtraData.class);
            return MBInAppBrowserActivity.createStartIntentWithUrl(context, extraData.getUrl(), notification.getTitle());

        } else if (NotificationType.IN_APP.name().equals(notification.getType())) {

            InAppExtraData extraData = JsonUtils2.readFromJson(notification.getExtraData(), InAppExtraData.class);
            // An empty parameter map is accepted, but a missing screen or a null map throws, and
            // the exception names both values.
            if (extraData.getScreen() == null || extraData.getScreen().isEmpty() || extraData.getParams() == null) {
                throw new IllegalArgumentException(
                        "Invalid in-app extra data: screen is " + extraData.getScreen() +
                        " and parameters are: " + extraData.getParams());
            }

            // The action is the app package and the screen joined by a dot: package
            // "com.example.app" and screen "Diary" give "com.example.app.Diary".
            String action = String.format("%s.%s", context.getPackageName(), extraData.getScreen());

            Intent intent = new Intent(action);
            Bundle bundle = new Bundle();
            for (String key : extraData.getParams().keySet()) {
                Object val = extraData.getParams().get(key);
                // The order of the checks matters: String is also Serializable, so it must be
                // tested first to be stored with putString. A value of none of these types is
                // dropped without notice.
                if (val instanceof String) bundle.putString(key, (String)val);
                else if (val instanceof Long) bundle.putLong(key, (Long)val);
                else if (val instanceof Integer) bundle.putInt(key, (Integer)val);
                else if (val instanceof Double) bundle.putDouble(key, (Double)val);
                else if (val instanceof Boolean) bundle.putBoolean(key, (Boolean)val);
                else if (val instanceof Serializable) bundle.putSerializable(key, (Serializable) val);
                else if (val instanceof Parcelable) bundle.putParcelable(key, (Parcelable)val);
            }
            // These two keys are written after the parameters, so they replace any parameter of
            // the same name.
            bundle.putLong("notification_id", notification.getId());
            bundle.putString("notification_title", notification.getTitle());
            intent.putExtras(bundle);

            return intent;

        } else {
            return buildIntent2(context, notification);
        }
    }

    protected abstract Intent buildIntent2(Context context, Notification notification) throws Exception;
}
