// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/** Does the React work of a host activity: makes the root view and starts the named component. */
public class ReactActivityDelegate {
  private final @Nullable Activity mActivity;
  private final @Nullable String mMainComponentName;
  private @Nullable ReactRootView mReactRootView;

  public ReactActivityDelegate(@Nullable Activity activity, @Nullable String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public ReactActivityDelegate(@Nullable ReactActivity activity, @Nullable String mainComponentName) {
    this((Activity) activity, mainComponentName);
  }

  protected @Nullable Bundle getLaunchOptions() {
    return null;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getPlainActivity().getApplication()).getReactNativeHost();
  }

  public ReactInstanceManager getReactInstanceManager() {
    return getReactNativeHost().getReactInstanceManager();
  }

  public @Nullable String getMainComponentName() {
    return mMainComponentName;
  }

  protected void onCreate(@Nullable Bundle savedInstanceState) {
    if (mMainComponentName != null) {
      loadApp(mMainComponentName);
    }
  }

  /**
   * Unlike React Native, whose delegate throws an IllegalStateException when loadApp runs while a
   * root view is already set, this stub replaces the old view without a check.
   */
  protected void loadApp(String appKey) {
    mReactRootView = createRootView();
    mReactRootView.startReactApplication(getReactInstanceManager(), appKey, getLaunchOptions());
    getPlainActivity().setContentView(mReactRootView);
  }

  protected void onResume() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostResume(getPlainActivity(), (DefaultHardwareBackBtnHandler) getPlainActivity());
    }
  }

  protected void onPause() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostPause(getPlainActivity());
    }
  }

  protected void onDestroy() {
    if (mReactRootView != null) {
      mReactRootView.unmountReactApplication();
      mReactRootView = null;
    }
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onHostDestroy(getPlainActivity());
    }
  }

  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onActivityResult(getPlainActivity(), requestCode, resultCode, data);
    }
  }

  public boolean onBackPressed() {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onBackPressed();
      return true;
    }
    return false;
  }

  public boolean onNewIntent(Intent intent) {
    if (getReactNativeHost().hasInstance()) {
      getReactInstanceManager().onNewIntent(intent);
      return true;
    }
    return false;
  }

  protected Context getContext() {
    return mActivity;
  }

  protected Activity getPlainActivity() {
    return mActivity;
  }
}
