/*
 * Exposes feature flags and basic app settings to React Native under MODULE_NAME, each answered
 * through a promise from RemoteConfig, the device locale or the user profile.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Locale

class RNFeatureHandler(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = MODULE_NAME

    /**
     * The constant map is read once when JS loads the module, so "env" is always "prod" here.
     */
    override fun getConstants(): Map<String, Any> =
        mapOf("env" to "prod")

    @ReactMethod
    fun isMbPlusEnabled(promise: Promise) {
        promise.resolve(RemoteConfig.supportSubscription())
    }

    @ReactMethod
    fun isShareStatusFeatureEnabled(promise: Promise) {
        promise.resolve(RemoteConfig.supportShareStatus())
    }

    @ReactMethod
    fun getAppLanguage(promise: Promise) {
        // Returns only the language code of the device default locale, e.g. "de", with no region.
        promise.resolve(Locale.getDefault().language.toString())
    }

    @ReactMethod
    fun isMenstruationEnabled(promise: Promise) {
        promise.resolve(MigraineServiceFactory.migraineService.userProfile.hasMenstruation)
    }

    companion object FeatureHandlerCompanion {
        const val MODULE_NAME = "NativeFeatureHandler"
    }
}
