/*
 * Exposes native sync and support features to React Native JavaScript under the module name
 * returned by getName. JavaScript can read the current sync state, report a sync outcome that is
 * passed on to AdhpSyncBridge, and open a prefilled support email built from string resources and
 * device build fields. The methods keep no state of their own.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.SupportEmailHelper
import com.garbenor.migraineapp.util.logout.AdhpSyncBridge
import com.garbenor.service.sync.SyncManager
import resources.R

class RNSyncModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    @ReactMethod
    fun getCurrentSyncState(promise: Promise?) {
        // Resolves with the name of the state enum constant, so JavaScript compares strings. If
        // the promise is null, the safe call skips the whole SyncManager lookup.
        promise?.resolve(
            SyncManager.Companion
                .getInstance()
                .getSyncStatus()
                .getState()
                .name
        )
    }

    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun notifyAdhpSyncResult(synced: Boolean) {
        AdhpSyncBridge.completePending(synced)
    }

    @ReactMethod
    fun openSupportEmail() {
        // Without a foreground activity there is nothing to start the email from, so the call is
        // dropped silently.
        val activity = reactApplicationContext.currentActivity ?: return
        val subject = activity.getString(
            R.string.support_email_subject_android,
            MainApplication.getVersionName()
        )
        // The body takes brand, model, OS release, user email and version name in this order,
        // which must match the placeholders in the format resource.
        val body = activity.getString(
            R.string.support_email_body_android,
            android.os.Build.BRAND,
            android.os.Build.MODEL,
            android.os.Build.VERSION.RELEASE,
            SupportEmailHelper.userEmail(),
            MainApplication.getVersionName()
        )
        SupportEmailHelper.sendSupportEmail(activity, subject, body)
    }

    companion object {
        private const val MODULE_NAME = "NativeSyncModule"
    }
}
