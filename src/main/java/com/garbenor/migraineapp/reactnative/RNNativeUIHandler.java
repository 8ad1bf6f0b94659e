/*
 * Exposes a React Native bridge module that lets JavaScript show native UI: error dialogs, alert
 * dialogs with up to two buttons, and short toasts. handleError packs the JavaScript error fields
 * into JSON and wraps them in an exception whose type depends on the status code and the network
 * state, then hands it to ErrorDialogs. showAlertDialog resolves the JavaScript promise with the
 * label of the button that was pressed.
 */
package com.garbenor.migraineapp.reactnative;

import android.content.Context;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.garbenor.android.common.NetworkMonitor;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.Response;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.ErrorDialogs;

import common.framework.android.gui.alert.YesNoDialogListener;

import java.util.HashMap;

import services.common.ConnectionException;
import utils.JsonUtils;

public class RNNativeUIHandler extends ReactContextBaseJavaModule {

    /**
     * JavaScript reaches this module under this name, which getName returns.
     */
    private static final String MODULE_NAME = "NativeUIHandler";

    public RNNativeUIHandler(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void handleError(final String domain, final Integer code, final ReadableMap userInfo) {
        // The application's current context is used if one is set; otherwise the React application
        // context is the fallback.
        Context context = MainApplication.getCurrentContext();
        if (context == null) {
            context = getReactApplicationContext();
        }
        // The JSON string built from domain, code and userInfo becomes the exception message.
        String errorDetail = JsonUtils.toJson(new HashMap<String, Object>(){{
            put("domain", domain);
            put("code", code);
            put("userInfo", userInfo.toHashMap());
        }});
        RuntimeException exception = new RuntimeException(errorDetail);
        // The status check runs before the network check, so code 401 gives NotAuthorizedException
        // even when offline. Code 500 while offline gives ConnectionException. Code 500 while
        // online keeps the plain RuntimeException.
        if (code == Response.Status.UNAUTHORIZED.getStatusCode()) {
            exception = new NotAuthorizedException(errorDetail);
        } else if (!NetworkMonitor.getInstance(getCurrentActivity()).isOnline()) {
            exception = new ConnectionException(errorDetail);
        }
        ErrorDialogs.showError(context, exception, context.getString(R.string.msg_error_occurred));
    }

    @ReactMethod
    public void showAlertDialog(
            final String title,
            final String message,
            final ReadableArray buttonTitles,
            final boolean isCancelable,
            final Promise promise
    ) {
        // The first title is the positive button and the second is the negative one; a missing
        // entry stays null. For example, ["OK"] gives positive "OK" and negative null.
        final String positive =(buttonTitles != null && buttonTitles.size() >= 1) ? buttonTitles.getString(0) : null;
        final String negative = (buttonTitles != null && buttonTitles.size() > 1) ? buttonTitles.getString(1) : null;

        DialogUtils.showDialog(
            getCurrentActivity(),
            title,
            positive,
            negative,
            message,
            isCancelable,
            new YesNoDialogListener() {
                @Override
                public void onPositive() {
                    // The promise resolves with the button label rather than a boolean, so
                    // JavaScript tells the buttons apart by their titles.
                    promise.resolve(positive);
                }

                @Override
                public void onNegative() {
                    // This resolves with null when fewer than two titles were passed.
                    promise.resolve(negative);
                }
            }
        );
    }

    @ReactMethod
    public void showToast(String message) {
        // This uses the application context, so a toast needs no current activity.
        Toast.makeText(getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

}
