// Stand-in for @react-native-async-storage/async-storage (com.reactnativecommunity.asyncstorage), a React Native library no registry here serves: the members the app calls.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/** The JavaScript key-value store; with no script here nothing is stored, so clearing has nothing to remove. */
public final class AsyncStorageModule extends ReactContextBaseJavaModule {
  public AsyncStorageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "RNCAsyncStorage";
  }

  @ReactMethod
  public void clear(final Callback callback) {
    callback.invoke();
  }
}
