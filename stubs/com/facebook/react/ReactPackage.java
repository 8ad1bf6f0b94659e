// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.List;

public interface ReactPackage {
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

  List<ViewManager> createViewManagers(ReactApplicationContext reactContext);

  default @Nullable NativeModule getModule(String name, ReactApplicationContext reactContext) {
    return null;
  }
}
