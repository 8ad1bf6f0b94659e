// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

/**
 * A promise whose outcome goes to two callbacks: resolve gets the value, reject gets one map
 * {code, message, userInfo}. Only the first outcome counts.
 */
public class PromiseImpl implements Promise {
  private @Nullable Callback mResolve;
  private @Nullable Callback mReject;

  public PromiseImpl(@Nullable Callback resolve, @Nullable Callback reject) {
    mResolve = resolve;
    mReject = reject;
  }

  @Override
  public void resolve(@Nullable Object value) {
    if (mResolve != null) {
      mResolve.invoke(value);
    }
    mResolve = null;
    mReject = null;
  }

  @Override
  public void reject(String code, @Nullable String message) {
    reject(code, message, null, null);
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, null, throwable, null);
  }

  @Override
  public void reject(String code, @Nullable String message, @Nullable Throwable throwable) {
    reject(code, message, throwable, null);
  }

  @Override
  public void reject(Throwable throwable) {
    reject(null, null, throwable, null);
  }

  @Override
  public void reject(Throwable throwable, WritableMap userInfo) {
    reject(null, null, throwable, userInfo);
  }

  @Override
  public void reject(String code, @Nullable WritableMap userInfo) {
    reject(code, null, null, userInfo);
  }

  @Override
  public void reject(String code, Throwable throwable, WritableMap userInfo) {
    reject(code, null, throwable, userInfo);
  }

  @Override
  public void reject(String code, @Nullable String message, @Nullable WritableMap userInfo) {
    reject(code, message, null, userInfo);
  }

  @Override
  public void reject(@Nullable String code, @Nullable String message, @Nullable Throwable throwable, @Nullable WritableMap userInfo) {
    if (mReject != null) {
      WritableMap error = new WritableNativeMap();
      error.putString("code", code == null ? "EUNSPECIFIED" : code);
      String text = message != null ? message : throwable != null ? throwable.getMessage() : null;
      error.putString("message", text == null ? "Error not specified." : text);
      error.putMap("userInfo", userInfo);
      mReject.invoke(error);
    }
    mResolve = null;
    mReject = null;
  }

  @Override
  @Deprecated
  public void reject(String message) {
    reject(null, message, null, null);
  }
}
