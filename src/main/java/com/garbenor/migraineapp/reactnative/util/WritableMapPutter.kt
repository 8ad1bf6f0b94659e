package com.garbenor.migraineapp.reactnative.util

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

object WritableMapPutter {

    /**
     * Values of any other type, including null, are skipped and the key is not written.
     */
    fun WritableMap.putValue(key: String, o: Any?) {
        when {
            o is Boolean -> {
                this.putBoolean(key, o)
            }

            o is String -> {
                this.putString(key, o)
            }

            o is Double -> {
                this.putDouble(key, o.toDouble())
            }

            o is Int -> {
                this.putInt(key, o.toInt())
            }

            o is ReadableMap -> {
                this.putMap(key, o)
            }

            o is ReadableArray -> {
                this.putArray(key, o)
            }

            // Longs are stored as doubles, so values above 2^53 (9,007,199,254,740,992) lose
            // precision.
            o is Long -> {
                this.putDouble(key, o.toDouble())
            }
        }
    }
}
