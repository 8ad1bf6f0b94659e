/*
 * Builds React Native bridge arrays and maps from plain Kotlin values. The array builders push
 * each element by its runtime type. A Long is sent as a double, null becomes a bridge null, and
 * any other type is skipped silently, so the result can be shorter than the input. Map values are
 * converted by WritableMapPutter instead.
 */
package com.garbenor.migraineapp.util

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.reactnative.util.WritableMapPutter

fun writableArrayFrom(list: List<Any?>): WritableArray =
    WritableNativeArray().apply {
        // Elements keep their order. A Float or Char, for example, reaches the empty branch and is
        // dropped. A Long above 2^53 loses precision when turned into a double.
        list.forEach { value ->
            when (value) {
                is Int -> pushInt(value)
                is Boolean -> pushBoolean(value)
                is Double -> pushDouble(value)
                is String -> pushString(value)
                is Long -> pushDouble(value.toDouble())
                is ReadableArray -> pushArray(value)
                is ReadableMap -> pushMap(value)
                null -> pushNull()
                else -> {}
            }
        }
    }

/**
 * This uses the same conversion rules as writableArrayFrom, applied to the varargs.
 */
fun writableArrayOf(vararg elements: Any?): WritableArray =
    WritableNativeArray().apply {
        elements.forEach { value ->
            when (value) {
                is Int -> pushInt(value)
                is Boolean -> pushBoolean(value)
                is Double -> pushDouble(value)
                is String -> pushString(value)
                is Long -> pushDouble(value.toDouble())
                is ReadableArray -> pushArray(value)
                is ReadableMap -> pushMap(value)
                null -> pushNull()
                else -> {}
            }
        }
    }

fun writableMapOf(vararg pairs: Pair<String, Any?>): WritableMap =
    WritableNativeMap().apply {
        // Pairs are handed to WritableMapPutter in argument order, so that helper decides how each
        // value type is stored.
        pairs.forEach { (key, value) ->
            WritableMapPutter.putValue(this, key, value)
        }
    }
