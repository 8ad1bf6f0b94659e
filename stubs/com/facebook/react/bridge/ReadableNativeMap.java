// Stand-in for React Native (com.facebook.react:react-android), which no registry here serves and which cannot run under Robolectric: a plain Java copy of the members the app calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A map held in Java: numbers as Double (Long for putLong), nested maps and arrays as given. */
public class ReadableNativeMap implements ReadableMap {
  /**
   * Values live only in this insertion-ordered Java map and are filled by the put methods of
   * WritableNativeMap, while the library's map is backed by native memory reached through JNI.
   */
  protected final LinkedHashMap<String, Object> mValues = new LinkedHashMap<>();

  protected ReadableNativeMap() {}

  @Override
  public boolean hasKey(String name) {
    return mValues.containsKey(name);
  }

  @Override
  public boolean isNull(String name) {
    return mValues.get(name) == null;
  }

  private Object value(String name) {
    if (!mValues.containsKey(name)) {
      throw new NoSuchKeyException(name);
    }
    return mValues.get(name);
  }

  private Object nonNull(String name) {
    Object v = value(name);
    if (v == null) {
      throw new UnexpectedNativeTypeException("Value for " + name + " is null");
    }
    return v;
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) nonNull(name);
  }

  @Override
  public double getDouble(String name) {
    return ((Number) nonNull(name)).doubleValue();
  }

  @Override
  public int getInt(String name) {
    return ((Number) nonNull(name)).intValue();
  }

  @Override
  public long getLong(String name) {
    return ((Number) nonNull(name)).longValue();
  }

  @Override
  public @Nullable String getString(String name) {
    return (String) value(name);
  }

  @Override
  public @Nullable ReadableArray getArray(String name) {
    return (ReadableArray) value(name);
  }

  @Override
  public @Nullable ReadableMap getMap(String name) {
    return (ReadableMap) value(name);
  }

  @Override
  public Dynamic getDynamic(String name) {
    return new DynamicFromObject(value(name));
  }

  @Override
  public ReadableType getType(String name) {
    return DynamicFromObject.typeOf(value(name));
  }

  @Override
  public Iterator<Map.Entry<String, Object>> getEntryIterator() {
    return mValues.entrySet().iterator();
  }

  @Override
  public ReadableMapKeySetIterator keySetIterator() {
    final Iterator<String> keys = new ArrayList<>(mValues.keySet()).iterator();
    return new ReadableMapKeySetIterator() {
      @Override
      public boolean hasNextKey() {
        return keys.hasNext();
      }

      @Override
      public String nextKey() {
        return keys.next();
      }
    };
  }

  @Override
  public HashMap<String, Object> toHashMap() {
    HashMap<String, Object> result = new HashMap<>();
    for (Map.Entry<String, Object> e : mValues.entrySet()) {
      result.put(e.getKey(), DynamicFromObject.toJava(e.getValue()));
    }
    return result;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof ReadableNativeMap && mValues.equals(((ReadableNativeMap) other).mValues);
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
