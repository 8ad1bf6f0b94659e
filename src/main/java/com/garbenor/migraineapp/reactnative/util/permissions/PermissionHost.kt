package com.garbenor.migraineapp.reactnative.util.permissions

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that can ask the user for an [MBPermission] and report the outcome.
 */
interface PermissionHost {

    fun launchRequest(permission: MBPermission, callback: PermissionCallback)

    fun attachActivity(activity: AppCompatActivity)

    fun interface PermissionCallback {
        fun onResult(status: MBPermissionStatus)
    }
}
