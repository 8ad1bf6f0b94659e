/*
 * Supplies a React activity delegate whose root view renders with the Fabric renderer. Launch
 * options come from a bundle stored under a fixed key in the launching intent's extras.
 */
package com.garbenor.migraineapp.reactnative;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

public class FabricActivityDelegate extends ReactActivityDelegate {
  private final Activity activity;

  public FabricActivityDelegate(ReactActivity activity, String mainComponentName) {
    super(activity, mainComponentName);
    this.activity = activity;
  }

  @Override
  protected ReactRootView createRootView() {
    ReactRootView rootView = new ReactRootView(activity);
    rootView.setIsFabric(true);
    return rootView;
  }

  @Override
  protected Bundle getLaunchOptions() {
    if (activity != null) {
      Bundle extras = activity.getIntent().getExtras();
      if (extras != null) {
        // Bundle.getBundle returns null when the key is absent, so a missing key gives the same
        // result as no extras at all.
        return extras.getBundle("LaunchOptionsIntentName");
      }
    }
    return null;
  }
}
