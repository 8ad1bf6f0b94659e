// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.Map;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
  public WritableNativeMap() {}

  @Override
  public void putNull(String key) {
    mValues.put(key, null);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    mValues.put(key, value);
  }

  @Override
  public void putDouble(String key, double value) {
    mValues.put(key, value);
  }

  @Override
  public void putInt(String key, int value) {
    mValues.put(key, (double) value);
  }

  @Override
  public void putLong(String key, long value) {
    mValues.put(key, value);
  }

  @Override
  public void putString(String key, @Nullable String value) {
    mValues.put(key, value);
  }

  @Override
  public void putArray(String key, @Nullable ReadableArray value) {
    mValues.put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    // This stub stores any ReadableMap as given, and merge reads from any ReadableMap, while the
    // library accepts only a ReadableNativeMap (or null for putMap) in both and fails on any other
    // type.
    mValues.put(key, value);
  }

  @Override
  public void merge(ReadableMap source) {
    java.util.Iterator<Map.Entry<String, Object>> it = source.getEntryIterator();
    while (it.hasNext()) {
      Map.Entry<String, Object> e = it.next();
      mValues.put(e.getKey(), e.getValue());
    }
  }

  @Override
  public WritableMap copy() {
    WritableNativeMap target = new WritableNativeMap();
    target.merge(this);
    return target;
  }
}
