// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {
  public WritableNativeArray() {}

  @Override
  public void pushNull() {
    mValues.add(null);
  }

  @Override
  public void pushBoolean(boolean value) {
    mValues.add(value);
  }

  @Override
  public void pushDouble(double value) {
    mValues.add(value);
  }

  @Override
  public void pushInt(int value) {
    mValues.add((double) value);
  }

  @Override
  public void pushLong(long value) {
    mValues.add(value);
  }

  @Override
  public void pushString(@Nullable String value) {
    mValues.add(value);
  }

  @Override
  public void pushArray(@Nullable ReadableArray array) {
    mValues.add(array);
  }

  @Override
  public void pushMap(@Nullable ReadableMap map) {
    mValues.add(map);
  }
}
