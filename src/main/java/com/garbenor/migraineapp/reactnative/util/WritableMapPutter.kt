package com.garbenor.migraineapp.reactnative.util

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

/**
 * Copies one loosely typed value into a React Native WritableMap by checking its runtime type
 * against a fixed list of branches.
 */
object WritableMapPutter {

    fun putValue(map: WritableMap, key: String, o: Any?) {
        when {
            o is Boolean -> {
                map.putBoolean(key, o)
            }

            o is String -> {
                map.putString(key, o)
            }

            o is Double -> {
                map.putDouble(key, o.toDouble())
            }

            o is Int -> {
                map.putInt(key, o.toInt())
            }

            o is ReadableMap -> {
                map.putMap(key, o)
            }

            o is ReadableArray -> {
                map.putArray(key, o)
            }

            // A Long is stored through putDouble, so 42L arrives as 42.0. A null or any other
            // type, such as Float, matches no branch and adds no key.
            o is Long -> {
                map.putDouble(key, o.toDouble())
            }
        }
    }
}
