package com.garbenor.android.common;

import java.util.Arrays;
import java.util.Map;

/**
 * Null-safe equality and hashing, and reading a flag from a loosely typed map.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A hash of all the values together, in order; null values count as 0.
     */
    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * The flag stored under key: a Boolean as it is, any other value read from its text ("true"
     * in any case gives true). A missing map, key or value gives defaultValue.
     */
    public static boolean nullSafeBooleanForKey(Map<?, ?> map, String key, boolean defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.parseBoolean(value.toString());
    }
}
