// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;

/** An array held in Java: numbers as Double (Long for pushLong). */
public class ReadableNativeArray implements ReadableArray {
  /**
   * Values live in this Java list and are filled by the push methods of WritableNativeArray, while
   * the library's array reads its values through JNI from native memory.
   */
  protected final ArrayList<Object> mValues = new ArrayList<>();

  protected ReadableNativeArray() {}

  @Override
  public int size() {
    return mValues.size();
  }

  @Override
  public boolean isNull(int index) {
    return mValues.get(index) == null;
  }

  @Override
  public boolean getBoolean(int index) {
    return (Boolean) mValues.get(index);
  }

  @Override
  public double getDouble(int index) {
    return ((Number) mValues.get(index)).doubleValue();
  }

  @Override
  public int getInt(int index) {
    return ((Number) mValues.get(index)).intValue();
  }

  @Override
  public long getLong(int index) {
    return ((Number) mValues.get(index)).longValue();
  }

  @Override
  public @Nullable String getString(int index) {
    return (String) mValues.get(index);
  }

  @Override
  public @Nullable ReadableArray getArray(int index) {
    return (ReadableArray) mValues.get(index);
  }

  @Override
  public @Nullable ReadableMap getMap(int index) {
    return (ReadableMap) mValues.get(index);
  }

  @Override
  public Dynamic getDynamic(int index) {
    return new DynamicFromObject(mValues.get(index));
  }

  @Override
  public ReadableType getType(int index) {
    return DynamicFromObject.typeOf(mValues.get(index));
  }

  @Override
  public ArrayList<Object> toArrayList() {
    ArrayList<Object> result = new ArrayList<>();
    for (Object v : mValues) {
      result.add(DynamicFromObject.toJava(v));
    }
    return result;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ReadableNativeArray && mValues.equals(((ReadableNativeArray) other).mValues);
  }

  @Override
  public int hashCode() {
    return mValues.hashCode();
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
