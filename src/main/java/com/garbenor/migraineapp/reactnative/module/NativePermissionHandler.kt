/*
 * Lets JavaScript check and request permissions by name through MBPermission, against the current
 * activity. Both methods map the name with MBPermission.fromName, require a current activity and
 * otherwise end through resolveError. The value they report is the status's reactName.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.migraineapp.reactnative.util.permissions.MBPermission
import com.garbenor.migraineapp.util.resolveError

class NativePermissionHandler(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    companion object {
        const val MODULE_NAME = "NativePermissionHandler"
    }

    override fun getName() = MODULE_NAME

    @ReactMethod
    fun checkPermission(permissionName: String, promise: Promise?) {
        val permission = MBPermission.fromName(permissionName)
        if (permission == null) {
            promise?.let { it.resolveError("No such permission!") }
            return
        }
        // getPermissionStatus and requestPermission both take this activity, so with none attached
        // the call ends here.
        val currentActivity = reactApplicationContext.currentActivity
        if (currentActivity == null) {
            promise?.let { it.resolveError("No current activity!") }
            return
        }
        promise?.resolve(permission.getPermissionStatus(currentActivity).reactName)
    }

    @ReactMethod
    fun requestPermission(permissionName: String, requestType: String?, promise: Promise?) {
        val permission = MBPermission.fromName(permissionName)
        if (permission == null) {
            promise?.let { it.resolveError("No such permission!") }
            return
        }
        val currentActivity = reactApplicationContext.currentActivity
        if (currentActivity == null) {
            promise?.let { it.resolveError("No current activity!") }
            return
        }

        // The promise is settled only inside the callback, so JavaScript waits until
        // requestPermission reports a status; a null promise still triggers the request.
        permission.requestPermission(currentActivity) {
            promise?.resolve(it.reactName)
        }
    }
}
