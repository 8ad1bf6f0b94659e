// Stand-in for the Health Connect client (not served by any registry): granted permissions and the
// contract that asks the user for them on Health Connect's permission screen. The screen's answer (the
// permissions the user ticked, as the result's extra) is what Health Connect grants.
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

interface PermissionController {
    suspend fun getGrantedPermissions(): Set<String>

    companion object {
        @JvmStatic
        fun createRequestPermissionResultContract(): ActivityResultContract<Set<String>, Set<String>> =
            object : ActivityResultContract<Set<String>, Set<String>>() {
                override fun createIntent(context: Context, input: Set<String>): Intent =
                    Intent("androidx.health.ACTION_REQUEST_PERMISSIONS")
                        .putExtra("androidx.health.EXTRA_PERMISSIONS", input.toTypedArray())

                override fun parseResult(resultCode: Int, intent: Intent?): Set<String> =
                    (intent?.getStringArrayExtra("androidx.health.EXTRA_PERMISSIONS")?.toSet() ?: emptySet())
                        .also { DeviceHealthConnect.grant(it) }
            }
    }
}
