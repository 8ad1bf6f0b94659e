/*
 * Holds a static tag string set to NativeNotificationHandler's simple class name.
 */
package com.garbenor.migraineapp.view.activity.main;

import com.garbenor.migraineapp.reactnative.module.NativeNotificationHandler;

public abstract class NotificationTags {

    static {
        tag = NativeNotificationHandler.class.getSimpleName();
    }

    static final String tag;
}
