/*
 * Supplies the look and tap target for general notifications built through the shared notification
 * builder interface. Setters store overrides in fields. Each getter falls back to a built-in
 * resource, or to the group name "BASIC", while its field is still zero or null, so callers can
 * query it without configuring anything first.
 */
package notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.notifications.action.MigraineAppSimpleNotificationActionBroadcastReceiver;
import com.garbenor.service.notification.SimpleNotificationBuilder;

import app.resources.R;

public class BroadcastNotificationBuilder implements
        SimpleNotificationBuilder {
    private static final String TAG = "d8.b";
    private static final Class receiverClass = MigraineAppSimpleNotificationActionBroadcastReceiver.class;

    private final Class customReceiverClass = null;
    /**
     * Resource ids of zero mean no override was set; getColor and getNotificationIconId test for
     * zero before using them.
     */
    private int colorResId = 0;
    private int iconResId = 0;
    private String groupName = null;
    private boolean bigText = false;

    public void setBigText(boolean bigText) {
        this.bigText = bigText;
    }

    public void setNotificationGroup(String groupName) {
        this.groupName = groupName;
    }

    public void setNotificationIconId(int iconResId) {
        this.iconResId = iconResId;
    }

    @Override
    public Intent getActionIntent(Context context) {
        // The returned intent names the receiver class as its component, so delivery does not
        // depend on an intent filter.
        final Class receiver = customReceiverClass == null ? BroadcastNotificationBuilder.receiverClass : customReceiverClass;
        return new Intent(context, receiver);
    }

    @Override
    public int getColor(Context context) {
        int colorResId = R.color.basicNotificationColor;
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
        // A null group name falls back to "BASIC", so notifications without a group set still
        // share one group.
        return groupName == null ? "BASIC" : groupName;
    }

    @Override
    public int getNotificationIconId() {
        int drawableId = R.drawable.basicNotificationIcon;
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
