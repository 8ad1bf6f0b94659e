package device

import android.content.Context
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.controller.MainApplication

/** This device's id, as DeviceInfo keeps it. */
class DeviceIdProvider private constructor(private val deviceInfo: DeviceInfo) {

    fun deviceId(): String = deviceInfo.deviceId

    companion object {
        @JvmStatic
        fun from(context: Context): DeviceIdProvider = DeviceIdProvider(DeviceInfo.getDeviceInfoFetcher(context))

        /** The id is kept for the app, not per database: the application context serves. */
        @JvmStatic
        fun from(databaseContext: Lazy<*>): DeviceIdProvider = from(MainApplication.context)

        /** The key analytics events carry to tell devices apart. */
        @JvmStatic
        fun getTrackingKey(): String = from(MainApplication.context).deviceId()
    }
}
