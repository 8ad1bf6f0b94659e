/*
 * React Native native module that JavaScript reaches under the name returned by getName(), with
 * most methods answering through the Promise they are given. triggerAction asks JoinManager for an
 * operation matching a URL and settles its promise later, from the operation's listener callbacks.
 * The card lookups hand the promise straight to BrazeCardHelper, which then resolves or rejects
 * it. navigateToHome takes no promise and restarts the task at the main screen. The other methods
 * resolve at once from package info or shared preferences.
 */
package com.garbenor.migraineapp.reactnative.promise;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import core.mobile.app.command.JoinManager;
import core.mobile.app.command.JoinOperation;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.garbenor.javax.ws.rs.NotFoundException;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.braze.BrazeCardHelper;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.NavigationUtils;
import com.garbenor.migraineapp.view.activity.MainScreenActivity;

public class ReactNativePromiseHandler extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "NativePromiseHandler";
    /**
     * Key and fixed value of the single entry in the map that getName(Promise) resolves with;
     * MOCK_ERROR is the rejection code used there.
     */
    private static final String MOCK_NAME_KEY = "name";
    private static final String MOCK_NAME_VALUE = "Migraine Buddy";
    private static final String MOCK_ERROR = "mock_error";

    public ReactNativePromiseHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * This getName(Promise) is a bridge method, separate from the no-argument getName() that names
     * the module. It resolves a one-entry map such as {"name": MOCK_NAME_VALUE}, and rejects with
     * MOCK_ERROR only if building that map throws.
     */
    @ReactMethod
    public void getName(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            map.putString(MOCK_NAME_KEY, MOCK_NAME_VALUE);
            promise.resolve(map);
        } catch (Exception exception) {
            promise.reject(MOCK_ERROR, exception);
        }
    }

    @ReactMethod
    public void triggerAction(String url, final Promise promise) {
        JoinOperation operation = JoinManager.getInstance()
                .createOperation(getReactApplicationContext(), url);

        // A null operation means JoinManager has no command for this URL, so the promise is
        // rejected at once with a NotFoundException that quotes the URL.
        if (operation != null) {
            operation.execute(new JoinOperation.JoinOperationListener() {
                @Override
                public void onExecute(JoinOperation joinOperation) {

                }

                @Override
                public void onCompleted(JoinOperation joinOperation) {
                    // The promise resolves with the URL it was called with, not with a result from
                    // the operation. onExecute does nothing, so the promise settles only here or
                    // in onError.
                    promise.resolve(url);
                }

                @Override
                public void onError(Exception e, JoinOperation joinOperation) {
                    promise.reject(e);
                }
            });
        } else {
            promise.reject(new NotFoundException("No suitable command found for url: " + url));
        }
    }

    @ReactMethod
    public void getCardsByType(String type, Promise promise) {
        BrazeCardHelper.getInstance().getCardsByType(type, promise);
    }

    @ReactMethod
    public void getCardById(String id, Promise promise) {
        BrazeCardHelper.getInstance().getCardById(id, promise);
    }

    @ReactMethod
    public void getAppVersion(Promise promise) {
        try {
            // Looks up this app's own package with flags 0. text_version is used as a format
            // string with versionName as its single argument, and a NameNotFoundException rejects
            // the promise.
            PackageInfo packageInfo = MainApplication.getAppContext()
                    .getPackageManager()
                    .getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            promise.resolve(String.format(MainApplication.getAppContext().getString(R.string.text_version),
                    packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            promise.reject(nameNotFoundException);
        }
    }

    @ReactMethod
    public void navigateToHome() {
        Intent mainScreenIntent = MainScreenActivity.newIntent(MainApplication.getAppContext());
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity. CLEAR_TASK removes the existing task so the main screen becomes
        // its only activity.
        mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainApplication.getAppContext().startActivity(mainScreenIntent);
    }

    @ReactMethod
    public void getPreviousEmail(Promise promise) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainApplication.getAppContext());
        // An absent key resolves to an empty string. A stored value is passed through
        // NavigationUtils.formatEmail before it resolves.
        if (prefs.contains("PREF_PREVIOUS_LOGIN_EMAIL")) {
            String previousEmail = prefs.getString("PREF_PREVIOUS_LOGIN_EMAIL", null);
            promise.resolve(String.format("%s",
                    previousEmail != null ? NavigationUtils.formatEmail(previousEmail) : null));
        } else {
            promise.resolve("");
        }
    }

    @Override
    public String getName() {
        // React Native registers the module under this string, so JavaScript finds it as
        // NativePromiseHandler.
        return MODULE_NAME;
    }
}
