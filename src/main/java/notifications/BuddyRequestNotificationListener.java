/*
 * Turns incoming buddy-request push notifications into system notifications. onReceive parses the
 * request from the notification's JSON extra data and, depending on its status, posts either a
 * pending notification with accept and decline actions or an accepted notification. Both are
 * posted under the tag "BuddyRequestTag" with the truncated notification id, which is the same
 * pair onReceiveRead cancels. Each tap or action starts the request action service with the
 * notification, its id, its tag and a copy of the request carrying the status that tap stands for.
 */
package notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.garbenor.migraineapp.controller.BuddyRequestActionController;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.service.migraine.MigraineNotificationChannelManager;
import com.garbenor.service.notification.NotificationListener;

import services.migraine.buddy.BuddyRequest;
import services.migraine.buddy.BuddyRequestStatus;
import services.notification.Notification;

import app.resources.R;
import utils.JsonUtils2;

public class BuddyRequestNotificationListener implements NotificationListener {

    private void showAcceptedNotification(Context context, Notification notification, BuddyRequest buddyRequest) {
        // Casting the long id to int keeps only its low 32 bits, so 4294967297 becomes 1; this int
        // is both the notification id and the pending-intent request code.
        int notificationId = (int) notification.getId();
        Intent intent = new Intent(context, BuddyRequestActionController.class);
        intent.putExtra("PUSH_NOTIFICATION_OBJ", notification);
        // Mutates the caller's request object before it is put into the intent, so the extra
        // carries ACCEPTED.
        buddyRequest.setStatus(BuddyRequestStatus.ACCEPTED);
        intent.putExtra("BUNDLE_BUDDY_REQUEST", buddyRequest);
        intent.putExtra("NID", notificationId);
        intent.putExtra("BNTID", "BuddyRequestTag");
        // FLAG_UPDATE_CURRENT makes a later notification with the same request code and an equal
        // intent replace the extras of the existing pending intent instead of reusing stale ones.
        PendingIntent contentIntent = PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new MigraineNotificationChannelManager(context)
                        .buddyRequestAcceptedNotificationBuilder()
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.largeIcon))
                        .setSmallIcon(R.drawable.buddyAcceptedIcon)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getText())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setColor(context.getResources().getColor(R.color.notificationColor))
                        .setContentIntent(contentIntent);
        // The group matches the pending notification's group, so the system bundles accepted and
        // pending buddy notifications together.
        builder.setGroup("BuddyRequestGroup");
        android.app.Notification notif = builder.build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                "BuddyRequestTag", notificationId, notif);
    }

    private void showActionNotification(Context context, Notification notification, BuddyRequest buddyRequest) {
        int notificationId = (int) notification.getId();
        Intent intent = new Intent(context, BuddyRequestActionController.class);
        // The three intents share one component and one request code and differ in action and
        // extras; because intent equality counts the action but not the extras, the distinct
        // actions keep the system from merging them into a single pending intent.
        intent.setAction(BuddyRequestStatus.PENDING.name());
        intent.putExtra("PUSH_NOTIFICATION_OBJ", notification);
        intent.putExtra("NID", notificationId);
        intent.putExtra("BNTID", "BuddyRequestTag");
        intent.putExtra("BUNDLE_BUDDY_REQUEST", new BuddyRequest(buddyRequest.getId(), buddyRequest.getSender(), buddyRequest.getReceiver(), BuddyRequestStatus.PENDING));
        // FLAG_ONE_SHOT lets each pending intent be sent only once, so the same tap or action
        // cannot fire it a second time.
        PendingIntent contentIntent = PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Intent acceptIntent = new Intent(context, BuddyRequestActionController.class);
        acceptIntent.setAction(BuddyRequestStatus.ACCEPTED.name());
        acceptIntent.putExtra("PUSH_NOTIFICATION_OBJ", notification);
        acceptIntent.putExtra("NID", notificationId);
        acceptIntent.putExtra("BNTID", "BuddyRequestTag");
        acceptIntent.putExtra("BUNDLE_BUDDY_REQUEST", new BuddyRequest(buddyRequest.getId(), buddyRequest.getSender(), buddyRequest.getReceiver(), BuddyRequestStatus.ACCEPTED));

        PendingIntent acceptContentIntent =
                PendingIntent.getService(context, notificationId, acceptIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        Intent declineIntent = new Intent(context, BuddyRequestActionController.class);
        declineIntent.setAction(BuddyRequestStatus.DECLINED.name());
        declineIntent.putExtra("PUSH_NOTIFICATION_OBJ", notification);
        declineIntent.putExtra("NID", notificationId);
        declineIntent.putExtra("BNTID", "BuddyRequestTag");
        declineIntent.putExtra("BUNDLE_BUDDY_REQUEST", new BuddyRequest(buddyRequest.getId(), buddyRequest.getSender(), buddyRequest.getReceiver(), BuddyRequestStatus.DECLINED));

        PendingIntent declineContentIntent =
                PendingIntent.getService(context, notificationId, declineIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // Decline is added before accept, so it appears first in the notification's action row.
        NotificationCompat.Builder builder = new MigraineNotificationChannelManager(context).buddyRequestNotificationBuilder()
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.largeIcon))
                .setSmallIcon(R.drawable.buddyRequestIcon)
                .setContentTitle(notification.getTitle())
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .setColor(context.getResources().getColor(R.color.notificationColor))
                .setContentText(notification.getText())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(notification.getTitle())
                        .bigText(notification.getText()))
                .addAction(R.drawable.declineIcon, context.getString(R.string.decline), declineContentIntent)
                .addAction(R.drawable.acceptIcon, context.getString(R.string.accept), acceptContentIntent)
                .setGroup("BuddyRequestGroup");


        android.app.Notification notif = builder.build();

        ((NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(
                "BuddyRequestTag", notificationId, notif);
    }

    @Override
    public void onReceive(Context context, Notification notification) {
        // Without extra data no request can be read and nothing is shown.
        if (notification.getExtraData() != null) {
            BuddyRequest buddyRequest = JsonUtils2.readFromJson(notification.getExtraData(),
                    BuddyRequest.class);
            // Only PENDING and ACCEPTED produce a notification; any other status, such as
            // DECLINED, is ignored.
            if (buddyRequest.getStatus() == BuddyRequestStatus.PENDING) {
                showActionNotification(context, notification, buddyRequest);
            }
            if (buddyRequest.getStatus() == BuddyRequestStatus.ACCEPTED) {
                showAcceptedNotification(context, notification, buddyRequest);
            }
        }
    }

    /**
     * Cancels by the same tag and truncated id that the show methods post under, so only the
     * notification for this push is removed.
     */
    @Override
    public void onReceiveRead(Context context, Notification notification) {
        ((NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                "BuddyRequestTag", (int) notification.getId());
    }

}
