/*
 * Wraps the notification and fine-location runtime permissions as an enum that can report a status
 * and start a request. getPermissionStatus turns the platform check plus the rationale flag into
 * an MBPermissionStatus. requestPermission hands the request to the activity when it implements
 * PermissionHost, and that host reports the result through the callback.
 */
package com.garbenor.migraineapp.reactnative.util.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import kotlin.jvm.JvmStatic

enum class MBPermission(val systemPermissionName: String) {
    NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION);

    companion object {
        /**
         * Matches the exact constant name, for example "LOCATION". A lowercase or unknown name
         * makes valueOf throw, and the catch turns that into null.
         */
        fun fromName(permission: String): MBPermission? {
            return try {
                valueOf(permission)
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun valueOfOrNull(permissionName: String): MBPermission? = fromName(permissionName)
    }

    private fun isPermissionDenied(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED

    private fun isPermissionGranted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun getPermissionStatus(activity: Activity): MBPermissionStatus {
        return when (this) {
            NOTIFICATION -> {
                // Before Android 13, notifications need no runtime permission, so the status is
                // reported as GRANTED without a check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    when {
                        isPermissionGranted(activity, systemPermissionName) -> MBPermissionStatus.GRANTED
                        // A denial where the system would show a rationale is DENIED, meaning the
                        // user can still be asked. Without a rationale it is BLOCKED, which also
                        // covers a permission that has never been requested.
                        isPermissionDenied(activity, systemPermissionName) ->
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, systemPermissionName)) {
                                MBPermissionStatus.DENIED
                            } else {
                                MBPermissionStatus.BLOCKED
                            }

                        else -> MBPermissionStatus.UNKNOWN
                    }
                } else {
                    MBPermissionStatus.GRANTED
                }
            }

            LOCATION -> when {
                isPermissionGranted(activity, systemPermissionName) -> MBPermissionStatus.GRANTED
                isPermissionDenied(activity, systemPermissionName) ->
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, systemPermissionName)) {
                        MBPermissionStatus.DENIED
                    } else {
                        MBPermissionStatus.BLOCKED
                    }

                else -> MBPermissionStatus.UNKNOWN
            }
        }
    }

    fun requestPermission(activity: Activity, callback: PermissionHost.PermissionCallback) {
        val host = activity as? PermissionHost
        // An activity that does not implement PermissionHost cannot launch a request, so the
        // callback receives DENIED at once.
        if (host == null) {
            callback.onResult(MBPermissionStatus.DENIED)
            return
        }
        when (this) {
            NOTIFICATION -> host.launchRequest(this, callback)
            LOCATION -> host.launchRequest(this, callback)
        }
    }
}
