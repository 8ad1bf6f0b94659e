// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react;

import android.app.Application;
import androidx.annotation.Nullable;
import java.util.List;

/** Holds the one React instance of the application, made on first use. */
public abstract class ReactNativeHost {
  private final Application mApplication;
  private @Nullable ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public synchronized ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = createReactInstanceManager();
    }
    return mReactInstanceManager;
  }

  public synchronized boolean hasInstance() {
    return mReactInstanceManager != null;
  }

  public synchronized void clear() {
    if (mReactInstanceManager != null) {
      mReactInstanceManager.destroy();
      mReactInstanceManager = null;
    }
  }

  protected ReactInstanceManager createReactInstanceManager() {
    return new ReactInstanceManager(mApplication, getPackages());
  }

  protected final Application getApplication() {
    return mApplication;
  }

  protected String getJSMainModuleName() {
    return "index.android";
  }

  public abstract boolean getUseDeveloperSupport();

  protected abstract List<ReactPackage> getPackages();
}
