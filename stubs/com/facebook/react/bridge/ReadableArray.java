// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

public interface ReadableArray {
  int size();

  boolean isNull(int index);

  boolean getBoolean(int index);

  double getDouble(int index);

  int getInt(int index);

  long getLong(int index);

  @Nullable
  String getString(int index);

  @Nullable
  ReadableArray getArray(int index);

  @Nullable
  ReadableMap getMap(int index);

  Dynamic getDynamic(int index);

  ReadableType getType(int index);

  ArrayList<Object> toArrayList();
}
