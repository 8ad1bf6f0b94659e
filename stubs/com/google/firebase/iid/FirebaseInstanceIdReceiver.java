// Stand-in for Firebase Cloud Messaging's receiver of the push service's broadcast
// (com.google.android.c2dm.intent.RECEIVE, which FirebaseMessaging.deliver sends): it starts the
// app's messaging service, the service of com.google.firebase.MESSAGING_EVENT, with the message.
package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FirebaseInstanceIdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            event.putExtras(intent.getExtras());
        }
        context.startService(event);
    }
}
