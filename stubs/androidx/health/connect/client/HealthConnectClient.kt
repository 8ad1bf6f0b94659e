// Stand-in for the Health Connect client (not served by any registry): the client entry point. Health
// Connect is taken as installed and available; its one store on this device (DeviceHealthConnect) holds
// the records apps insert and the permissions the user granted this app.
package androidx.health.connect.client

import android.content.Context
import android.content.Intent
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse

interface HealthConnectClient {
    val permissionController: PermissionController

    suspend fun insertRecords(records: List<Record>): InsertRecordsResponse

    suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T>

    companion object {
        const val SDK_UNAVAILABLE = 1
        const val SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED = 2
        const val SDK_AVAILABLE = 3
        const val ACTION_HEALTH_CONNECT_SETTINGS = "androidx.health.ACTION_HEALTH_CONNECT_SETTINGS"

        @JvmStatic
        fun getSdkStatus(context: Context): Int = SDK_AVAILABLE

        @JvmStatic
        fun getOrCreate(context: Context): HealthConnectClient = DeviceHealthConnect

        @JvmStatic
        fun getHealthConnectSettingsAction(): String = ACTION_HEALTH_CONNECT_SETTINGS

        @JvmStatic
        fun getHealthConnectManageDataIntent(context: Context): Intent =
            Intent(ACTION_HEALTH_CONNECT_SETTINGS)
    }
}
