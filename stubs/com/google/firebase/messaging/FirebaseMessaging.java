// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): no push
// service here. getToken gives this installation a token (a new one after deleteToken); deliver
// does what the push service does when a message for the app arrives: it broadcasts
// com.google.android.c2dm.intent.RECEIVE to the app with the message's data as extras.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {
    public static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    /** A data message for this app, delivered as an ordered broadcast to its receivers. */
    public static void deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent(RECEIVE_ACTION);
        intent.setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.sendOrderedBroadcast(intent, null);
    }
}
