/*
 * Supplies the look and tap target for chat notifications: a tap opens the main screen, and the
 * colour, small icon and group fall back to defaults while their fields are zero or null. The chat
 * listener reads the large icon, small icon, colour, big-text flag and group from this object when
 * it builds and cancels notifications.
 */
package notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.service.notification.SimpleNotificationBuilder;

import services.notification.NotificationType;

import app.resources.R;

public class SendBirdNotificationBuilder implements
        SimpleNotificationBuilder {
    private static final String TAG = "d8.c";
    /**
     * The default group is the chat notification type's enum name. The listener also uses it as
     * the notification tag, so changing it changes which posted notifications a cancel can reach.
     */
    private static final String DEFAULT_GROUP = NotificationType.SENDBIRD.name();

    private int colorResId = 0;
    private int iconResId = 0;
    private String groupName = null;
    private boolean bigText = false;


    @Override
    public Intent getActionIntent(Context context) {
        return MainScreenHelper.createStartIntent(context);
    }

    @Override
    public int getColor(Context context) {
        int colorResId = R.color.notificationColor;
        if (this.colorResId != 0) {
            colorResId = this.colorResId;
        }
        return context.getResources().getColor(colorResId);
    }

    @Override
    public Bitmap getLargeIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.largeIcon);
    }

    @Override
    public String getNotificationGroup() {
        return groupName == null ? DEFAULT_GROUP : groupName;
    }

    @Override
    public int getNotificationIconId() {
        int drawableId = R.drawable.chatNotificationIcon;
        if (iconResId != 0) {
            drawableId = iconResId;
        }
        return drawableId;
    }

    @Override
    public void handleError(Exception e) {
        MainApplication.reportException(TAG, e);
    }

    @Override
    public boolean hasBigText() {
        return bigText;
    }

}
