/*
 * Exposes a SharedPreferences instance to JavaScript as a native module. Every method ends by
 * resolving its Promise: reads resolve with values and writes resolve with null. Writes use
 * apply(), so the promise resolves before the change reaches disk, although later reads in this
 * process see the change at once.
 */
package com.garbenor.migraineapp.reactnative

import android.content.SharedPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * Registered with React Native as "RNDefaultPreference": string values that JavaScript keeps in
 * the preferences Koin supplies, so that native code can read them too.
 */
class RNDefaultPreferenceModule(
    reactContext: ReactApplicationContext,
    private val preferences: SharedPreferences
) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "RNDefaultPreference"

    @ReactMethod
    fun get(key: String, promise: Promise) {
        // Resolves null for a missing key. A key holding a non-string value makes getString throw
        // ClassCastException.
        promise.resolve(preferences.getString(key, null))
    }

    @ReactMethod
    fun set(key: String, value: String?, promise: Promise) {
        // A null value removes the key, as putString with null does.
        preferences.edit().putString(key, value).apply()
        promise.resolve(null)
    }

    @ReactMethod
    fun clear(key: String, promise: Promise) {
        preferences.edit().remove(key).apply()
        promise.resolve(null)
    }

    @ReactMethod
    fun getAll(promise: Promise) {
        val result = Arguments.createMap()
        // Every stored value is sent as its toString text, so numbers and booleans reach
        // JavaScript as strings, while null stays null.
        preferences.all.forEach { (key, value) -> result.putString(key, value?.toString()) }
        promise.resolve(result)
    }

    @ReactMethod
    fun clearAll(promise: Promise) {
        // Removes every key in this preferences file, including keys written by native code.
        preferences.edit().clear().apply()
        promise.resolve(null)
    }
}
