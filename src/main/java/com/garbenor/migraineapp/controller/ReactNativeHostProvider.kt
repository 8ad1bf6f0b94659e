/*
 * Builds the app's ReactNativeHost as an anonymous subclass bound to the given Application, with
 * developer support turned off and two React packages registered.
 */
package com.garbenor.migraineapp.controller

import android.app.Application
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.garbenor.migraineapp.reactnative.HLReactPackage
import reactnative.storage.ReactStoragePackage

/** Makes the application's React Native host with the app's native packages. */
object ReactNativeHostProvider {
    @JvmStatic
    fun create(application: Application): ReactNativeHost = object : ReactNativeHost(application) {
        // With developer support off, the host does not enable the React Native dev menu or load
        // from the development server.
        override fun getUseDeveloperSupport(): Boolean = false

        // Each call builds a new list: HLReactPackage is the shared instance from getInstance,
        // while ReactStoragePackage is created fresh every time.
        override fun getPackages(): List<ReactPackage> = listOf(HLReactPackage.getInstance(), ReactStoragePackage())
    }
}
