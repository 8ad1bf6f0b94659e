package com.garbenor.migraineapp.reactnative.util.permissions

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * [PermissionHost] that holds an Activity Result launcher and pending callback state.
 * Attach an activity via [attachActivity].
 */
class PermissionRequester : PermissionHost {

    /**
     * Only one request can be pending. A second launchRequest before the result arrives overwrites
     * the first callback, which then never fires.
     */
    private var launcher: ActivityResultLauncher<Array<String>>? = null
    private var pendingPermission: MBPermission? = null
    private var pendingCallback: PermissionHost.PermissionCallback? = null

    override fun launchRequest(permission: MBPermission, callback: PermissionHost.PermissionCallback) {
        pendingPermission = permission
        pendingCallback = callback
        permission.name
        // If attachActivity has not run, the launcher is null and the request is dropped with the
        // callback still pending.
        launcher?.launch(arrayOf(permission.systemPermissionName))
    }

    /**
     * Attaches the activity and registers the permission launcher. Must be called before [launchRequest].
     */
    override fun attachActivity(activity: AppCompatActivity) {
        launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The result map is ignored, and status is re-read so the rationale check can tell
            // DENIED from BLOCKED.
            val status = pendingPermission?.getPermissionStatus(activity) ?: MBPermissionStatus.DENIED
            pendingPermission?.name
            status.name
            pendingCallback?.onResult(status)
            // Cleared after delivery so a later result cannot reach a stale callback.
            pendingCallback = null
            pendingPermission = null
        }
    }

    companion object
}
