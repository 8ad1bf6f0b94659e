/*
 * Handles an action taken on a buddy-request notification in the background. It dismisses the
 * notification and marks the attached push notification as read. When the intent's tag identifies
 * a buddy-request notification, it sends a non-pending answer to the server. For an accepted or
 * pending request, it then opens the launcher activity. IntentService runs each intent on a worker
 * thread, one at a time.
 */
package com.garbenor.migraineapp.controller;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity;
import com.garbenor.service.buddy.BuddyService;
import com.garbenor.service.buddy.BuddyServiceProvider;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import services.migraine.buddy.BuddyRequest;
import services.migraine.buddy.BuddyRequestStatus;
import services.notification.Notification;

public class BuddyRequestActionController extends IntentService {

    private static final String logTag = BuddyRequestActionController.class.getName();

    public BuddyRequestActionController() {
        super("BuddyRequestActionController");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every later step reads extras, so an intent without extras is ignored.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // The notification is dismissed only when an id was sent, using the BNTID extra as its
        // tag.
        if (intent.hasExtra("NID")) {
            int notifId = intent.getIntExtra("NID", 0);
            String notifTag = intent.getStringExtra("BNTID");
            NotificationManager notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notifTag, notifId);
        }

        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("BUNDLE_BUDDY_REQUEST")) {
            MigraineService service = MigraineServiceFactory.getMigraineService();
            long userId = service.getUserId();

            // A user id of -1 stops processing before any server call or activity launch.
            if (userId == -1) {
                return;
            }

            Notification notification = (Notification)intent.getSerializableExtra("PUSH_NOTIFICATION_OBJ");
            // An id of -1 skips the read-marking call, and a failure is reported without stopping
            // the steps that follow.
            if(notification.getId()!=-1) {
                try {
                    service.markNotificationAsRead(notification.getId());
                }catch (Exception e){
                    MainApplication.reportException(logTag, e);
                }
            }
            BuddyRequest buddyRequest = (BuddyRequest) bundle.getSerializable("BUNDLE_BUDDY_REQUEST");
            String tag = "BuddyRequestTag";
            String value = intent.getStringExtra("BNTID");

            // A request answered from the notification is sent to the server
            if (tag.equals(value)) {
                BuddyService buddyService = BuddyServiceProvider.getBuddyService();
                // Only a request with a status that is set and not PENDING is sent; an update
                // failure is reported, and the launch check below still runs.
                if (buddyRequest.getStatus() != null && buddyRequest.getStatus() != BuddyRequestStatus.PENDING) {
                    try {
                        buddyService.updateBuddyRequest(userId, buddyRequest);
                    }catch (Exception e){
                        MainApplication.reportException(logTag, e);
                    }
                }
            }
            // Accepted and pending requests open the launcher with the request attached; any other
            // status, or a null status, opens nothing.
            if (BuddyRequestStatus.ACCEPTED.equals(buddyRequest.getStatus())
                    || BuddyRequestStatus.PENDING.equals(buddyRequest.getStatus())) {
                Intent intentObj = new Intent(MainApplication.getContext(), LauncherActivity.class);
                intentObj.putExtra("BUNDLE_BUDDY_REQUEST", buddyRequest);
                // The accepted flag is added only for accepted requests, so a pending request
                // arrives without it.
                if (BuddyRequestStatus.ACCEPTED.equals(buddyRequest.getStatus())) {
                    intentObj.putExtra("BUNDLE_BUDDY_REQUEST_ACCEPTED", true);
                }
                // Starting an activity from a service context, which is not an activity, requires
                // FLAG_ACTIVITY_NEW_TASK.
                intentObj.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UiUtils.openActivity(getApplicationContext(),
                        LauncherActivity.class.getSimpleName(), intentObj);
            }
        }
    }
}
