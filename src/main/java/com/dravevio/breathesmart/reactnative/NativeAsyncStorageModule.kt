package com.dravevio.breathesmart.reactnative

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.android.common.PreferenceUtils
import logging.Logger

/**
 * Native SharedPreferences storage module
 * Uses the migraine.pref storage
 */
class NativeAsyncStorageModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  /**
   * JS code finds this module by this exact string, so renaming it breaks every caller.
   */
  override fun getName(): String {
    return "NativeAsyncStorage"
  }

  /**
   * Set a boolean value in SharedPreferences
   * @param key The key to store the value under
   * @param value The boolean value to store
   * @param promise Promise to resolve or reject
   */
  @ReactMethod
  fun set(key: String, value: Boolean, promise: Promise) {
    try {
      // Always use application context
      val context = reactApplicationContext.applicationContext
      val prefs = getPreferences(context)
      // core-ktx edit applies asynchronously by default, so the promise resolves before the value
      // is flushed to disk.
      prefs.edit {
        putBoolean(key, value)
      }
      promise.resolve(null)
      Logger.d("NativeAsyncStorage: key=$key value=$value")
    } catch (e: Exception) {
      Logger.e(e, "NativeAsyncStorage: Error setting value for key=$key")
      promise.reject("SET_ERROR", "Failed to set value for key: $key", e)
    }
  }

  /**
   * Get a boolean value from SharedPreferences
   * @param key The key to retrieve the value for
   * @param promise Promise to resolve with the value, false if it is not set
   */
  @ReactMethod
  fun get(key: String, promise: Promise) {
    try {
      // Always use application context
      val context = reactApplicationContext.applicationContext
      val prefs = getPreferences(context)
      // A missing key reads as false, so callers cannot tell an unset flag from one stored as
      // false.
      val value = prefs.getBoolean(key, false)
      promise.resolve(value)
      Logger.d("NativeAsyncStorage: key=$key value=$value")
    } catch (e: Exception) {
      Logger.e(e, "NativeAsyncStorage: Error getting value for key=$key")
      promise.reject("GET_ERROR", "Failed to get value for key: $key", e)
    }
  }

  companion object {
    private const val MODULE_NAME = "NativeAsyncStorage"

    /**
     * Static helper function to set value from native code (applicationContext)
     * Use this when you have context but not a React module instance
     */
    @JvmStatic
    fun set(context: Context, key: String, value: Boolean) {
      saveBoolean(context, key, value)
    }

    private fun getPreferences(context: Context): SharedPreferences {
      // The module methods and the static helpers share this file, so values saved from native
      // code are seen by get.
      return PreferenceUtils.getSharedPreferences(context, "migraine.pref")
    }

    /**
     * Unlike the module's set, failures are only logged, so the caller gets no signal that the
     * write failed.
     */
    fun saveBoolean(context: Context, key: String, value: Boolean) {
      try {
        getPreferences(context).edit {
          putBoolean(key, value)
        }
        Logger.d("NativeAsyncStorage: key=$key value=$value (static)")
      } catch (e: Exception) {
        Logger.e(e, "NativeAsyncStorage: Error setting value for key=$key (static)")
      }
    }
  }
}
