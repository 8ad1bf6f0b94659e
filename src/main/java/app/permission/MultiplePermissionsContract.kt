/*
 * Wraps the platform's multiple-permission request so callers pass and receive sets of permission
 * names instead of arrays and maps. Input sets are turned into arrays for the wrapped contract.
 * Both the synchronous and the launched results are reduced to the keys whose value is true, so
 * only granted permissions reach the caller.
 */
package app.permission

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

class MultiplePermissionsContract : ActivityResultContract<Set<String>, Set<String>>() {
    private val permissionContract = RequestMultiplePermissions()

    override fun createIntent(context: Context, input: Set<String>): Intent {
        return permissionContract.createIntent(context, input.toTypedArray())
    }

    // Only the permissions that are already granted are reported back.
    override fun getSynchronousResult(
        context: Context,
        input: Set<String>
    ): SynchronousResult<Set<String>>? {
        // A null from the wrapped contract passes through the safe calls as null, so no
        // synchronous result is returned and the request goes through the launched path.
        return permissionContract.getSynchronousResult(context, input.toTypedArray())?.value?.filterValues { it }?.keys?.let {
            SynchronousResult(it)
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Set<String> {
        // For example, a result map of {CAMERA=true, LOCATION=false} yields {CAMERA}; an empty or
        // all-denied result yields an empty set.
        return permissionContract.parseResult(resultCode, intent).filterValues { it }.keys
    }
}
