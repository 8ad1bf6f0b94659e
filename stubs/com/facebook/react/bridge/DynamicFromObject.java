// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public class DynamicFromObject implements Dynamic {
  private final @Nullable Object mObject;

  public DynamicFromObject(@Nullable Object obj) {
    mObject = obj;
  }

  static ReadableType typeOf(@Nullable Object v) {
    if (v == null) return ReadableType.Null;
    if (v instanceof Boolean) return ReadableType.Boolean;
    if (v instanceof Number) return ReadableType.Number;
    if (v instanceof String) return ReadableType.String;
    if (v instanceof ReadableMap) return ReadableType.Map;
    if (v instanceof ReadableArray) return ReadableType.Array;
    // An unmapped value type throws here, unlike React Native, whose DynamicFromObject.getType
    // logs the unmapped type and returns ReadableType.Null.
    throw new UnexpectedNativeTypeException("Unknown value type " + v.getClass());
  }

  static @Nullable Object toJava(@Nullable Object v) {
    if (v instanceof ReadableMap) return ((ReadableMap) v).toHashMap();
    if (v instanceof ReadableArray) return ((ReadableArray) v).toArrayList();
    return v;
  }

  @Override
  public boolean isNull() {
    return mObject == null;
  }

  @Override
  public boolean asBoolean() {
    return (Boolean) mObject;
  }

  @Override
  public double asDouble() {
    return ((Number) mObject).doubleValue();
  }

  @Override
  public int asInt() {
    return ((Number) mObject).intValue();
  }

  @Override
  public String asString() {
    return (String) mObject;
  }

  @Override
  public ReadableArray asArray() {
    return (ReadableArray) mObject;
  }

  @Override
  public ReadableMap asMap() {
    return (ReadableMap) mObject;
  }

  @Override
  public ReadableType getType() {
    return typeOf(mObject);
  }

  @Override
  public void recycle() {}
}
