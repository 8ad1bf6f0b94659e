// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * The React instance. With no JavaScript engine here, creating it makes the React context and the
 * native modules of each package, as the host does; no script runs.
 */
public class ReactInstanceManager {
  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private volatile @Nullable ReactContext mCurrentReactContext;
  private @Nullable Activity mCurrentActivity;
  private @Nullable DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mPackages = new ArrayList<>(packages);
  }

  /**
   * React Native builds this context on a background thread, loads the script and asserts that
   * creation starts only once; this stub builds it at once on the calling thread and returns
   * quietly when a context already exists.
   */
  public synchronized void createReactContextInBackground() {
    if (mCurrentReactContext != null) {
      return;
    }
    ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      modules.addAll(reactPackage.createNativeModules(context));
    }
    context.registerNativeModules(modules);
    mCurrentReactContext = context;
    if (mCurrentActivity != null) {
      context.onHostResume(mCurrentActivity);
    }
  }

  public boolean hasStartedCreatingInitialContext() {
    return mCurrentReactContext != null;
  }

  public @Nullable ReactContext getCurrentReactContext() {
    return mCurrentReactContext;
  }

  public void onHostResume(@Nullable Activity activity, @Nullable DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
    mCurrentActivity = activity;
    mDefaultBackButtonImpl = defaultBackButtonImpl;
    ReactContext context = mCurrentReactContext;
    if (context != null) {
      context.onHostResume(activity);
    }
  }

  /**
   * React Native throws when the paused activity is not the current one; this stub ignores such a
   * pause.
   */
  public void onHostPause(@Nullable Activity activity) {
    ReactContext context = mCurrentReactContext;
    if (activity == mCurrentActivity && context != null) {
      context.onHostPause();
    }
  }

  public void onHostDestroy(@Nullable Activity activity) {
    if (activity == mCurrentActivity) {
      ReactContext context = mCurrentReactContext;
      if (context != null) {
        context.onHostDestroy();
      }
      mCurrentActivity = null;
      mDefaultBackButtonImpl = null;
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    ReactContext context = mCurrentReactContext;
    if (context != null) {
      context.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  /**
   * React Native also hands the URI of a view intent to its device event manager module as a
   * new-intent event; this stub only forwards the intent to the context's listeners.
   */
  public void onNewIntent(Intent intent) {
    ReactContext context = mCurrentReactContext;
    if (context != null) {
      context.onNewIntent(mCurrentActivity, intent);
    }
  }

  /** No script handles the back button: the host's default runs. */
  public void onBackPressed() {
    if (mDefaultBackButtonImpl != null) {
      mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
    }
  }

  public synchronized void destroy() {
    ReactContext context = mCurrentReactContext;
    if (context != null) {
      context.onHostDestroy();
    }
    mCurrentReactContext = null;
    mCurrentActivity = null;
  }
}
