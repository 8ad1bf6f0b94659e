/*
 * Supplies the app-specific parts of a posted notification: group key, small and large icon, tap
 * intent, accent color and whether to use the expanded text style, plus an error callback.
 */
package com.garbenor.service.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public interface SimpleNotificationBuilder {

                                String getNotificationGroup();

                                int getNotificationIconId();

                                Bitmap getLargeIcon(Context context);

                                Intent getActionIntent(Context context);

                                int getColor(Context context);

                                boolean hasBigText();

                void handleError(Exception error);
            }
