// Stand-in for the Health Connect client (not served by any registry): the client entry point. No Health Connect
// service runs here, so the SDK status is SDK_UNAVAILABLE and getOrCreate throws, as on a device without it.
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.ReadRecordsResponse

interface HealthConnectClient {
    val permissionController: PermissionController

    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T>

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        const val ACTION_HEALTH_CONNECT_SETTINGS = "androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"

        @JvmStatic
        fun getSdkStatus(context: Context): Int = SDK_UNAVAILABLE

        @JvmStatic
        fun getOrCreate(context: Context): HealthConnectClient {
            if (getSdkStatus(context) == SDK_UNAVAILABLE) {
                throw UnsupportedOperationException("SDK version too low or running in a profile")
            }
            throw IllegalStateException("Service not available")
        }

        @JvmStatic
        fun getHealthConnectSettingsAction(): String = ACTION_HEALTH_CONNECT_SETTINGS

        @JvmStatic
        fun getHealthConnectManageDataIntent(context: Context): Intent =
            Intent(ACTION_HEALTH_CONNECT_SETTINGS)
    }
}
