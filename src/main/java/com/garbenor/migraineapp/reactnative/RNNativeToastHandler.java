/*
 * Exposes three UI services to JavaScript under the name NativeToastHandler. The first routes a
 * JS-side error into the app's native error handling. The second shows a one- or two-button alert
 * dialog whose chosen label resolves a promise. The third shows a short toast. handleError
 * serializes its arguments to JSON and picks the exception type from the code and connectivity
 * before passing it to ErrorHandler.
 */
package com.garbenor.migraineapp.reactnative;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.garbenor.android.common.DeviceInfo;
import com.garbenor.javax.ws.rs.NotAuthorizedException;
import com.garbenor.javax.ws.rs.Response;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.ErrorHandler;

import app.dialog.ActionDialogFragment;

import java.util.HashMap;

import services.common.ConnectionException;

import utils.JsonUtils2;

import resources.R;

import toast.ToastUtils;

public class RNNativeToastHandler extends ReactContextBaseJavaModule {

  public static final String MODULE_NAME = "NativeToastHandler";

  public RNNativeToastHandler(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  @Override
  public String getName() {
    return MODULE_NAME;
  }
  @ReactMethod
  public void handleError(final String domain, final Integer code, final ReadableMap userInfo) {
    // Falls back to the React application context when no last activity is recorded.
    Context context = MainApplication.getLastActivity();
    if (context == null) {
      context = getReactApplicationContext();
    };
    // The JSON reason carries domain, code and the userInfo map. userInfo must be non-null here,
    // since toHashMap is called on it.
    String rawReason = JsonUtils2.convertToJson(new HashMap<String, Object>() {{
        put("domain", domain);
        put("code", code);
        put("userInfo", userInfo.toHashMap());
      }});
    RuntimeException exception = new RuntimeException(rawReason);
    // The unauthorized status code becomes NotAuthorizedException. Any other code becomes
    // ConnectionException when the device reports being offline, and otherwise stays a plain
    // RuntimeException. code must be non-null for intValue.
    if (code.intValue() == Response.Status.UNAUTHORIZED.getStatusCode()) {
      exception = new NotAuthorizedException(rawReason);
    } else if (DeviceInfo.getDeviceInfoFetcher(getCurrentActivity()).isOffline()) {
      exception = new ConnectionException(rawReason);
    }
    ErrorHandler.handleError(context, exception, context.getString(R.string.errorMessage));
  }
  @ReactMethod
  public void showAlertDialog(
      String title, String message, ReadableArray buttons, boolean dismissable, final Promise promise) {
    // The first entry is the primary label and the second, if present, is the secondary; further
    // entries are ignored. For ["OK"], button2 is null and a single-button dialog is shown.
    final String button1 = (buttons != null && buttons.size() >= 1) ? buttons.getString(0) : null;
    final String button2 = (buttons != null && buttons.size() > 1) ? buttons.getString(1) : null;
    final FragmentActivity activity =
        (FragmentActivity) getReactApplicationContext().getCurrentActivity();
    // With no current activity or no first label, nothing is shown and the promise stays pending.
    if (activity == null || button1 == null) return;
    if (button2 == null) {
      ActionDialogFragment.singleButtonDialog(
              title, null, message, button1, v -> promise.resolve(button1))
          .show(activity.getSupportFragmentManager(), null);
    } else {
      // Each click handler resolves the promise with its own button's label, so JS learns the
      // choice by text.
      ActionDialogFragment.twoButtonsDialog(
              title,
              message,
              button1,
              button2,
              v -> promise.resolve(button1),
              v -> promise.resolve(button2))
          .show(activity.getSupportFragmentManager(), null);
    }
  }
  @ReactMethod
  public void showToast(String message) {
    // The duration is always short; JS cannot choose it.
    ToastUtils.getToastInstance(getReactApplicationContext(), message, Toast.LENGTH_SHORT).show();
  }
}
