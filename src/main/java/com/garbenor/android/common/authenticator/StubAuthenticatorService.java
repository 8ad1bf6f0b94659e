/*
 * Android service whose onBind returns the IBinder of one AccountAuthenticatorBinder, built with
 * this service when the service is created and reused for every bind.
 */
package com.garbenor.android.common.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import authenticator.AccountAuthenticatorBinder;

public class StubAuthenticatorService extends Service {

    private final AccountAuthenticatorBinder binder = new AccountAuthenticatorBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder.getIBinder();
    }

}
