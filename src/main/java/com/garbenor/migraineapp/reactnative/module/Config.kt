/*
 * Exposes a React Native module named "Config" with one method that resolves a promise with a
 * settings map read through Messages: the service base URL with a version path appended, a numeric
 * timeout and an API key. JavaScript calls getConfigs and awaits the map.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.android.common.Messages

internal class Config(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun getConfigs(promise: Promise?) {
        val map: WritableMap = WritableNativeMap()
        map.putString("baseMigraineServiceUrl", Messages.getString("MigraineService.url") + "/v35")
        map.putDouble("timeout", Messages.getString("ReactNative.timeout").toDouble())
        map.putString("youtubeApiKey", Messages.getString("MigraineApp.youtube.apiKey"))
        // With a null promise the map is built and dropped.
        promise?.resolve(map)
    }

    companion object {
        const val MODULE_NAME = "Config"
    }
}
