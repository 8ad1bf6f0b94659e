// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import android.app.Activity;
import androidx.annotation.Nullable;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule() {
    this(null);
  }

  public ReactContextBaseJavaModule(@Nullable ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  public final ReactApplicationContext getReactApplicationContext() {
    return mReactApplicationContext;
  }

  protected @Nullable final Activity getCurrentActivity() {
    return mReactApplicationContext == null ? null : mReactApplicationContext.getCurrentActivity();
  }
}
