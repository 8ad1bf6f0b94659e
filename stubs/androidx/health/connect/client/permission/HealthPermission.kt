// Stand-in for the Health Connect client (not served by any registry): permission names per record type.
package androidx.health.connect.client.permission

import androidx.health.connect.client.records.Record
import kotlin.reflect.KClass

class HealthPermission private constructor() {
    companion object {
        private const val READ_PERMISSION_PREFIX = "android.permission.health.READ_"

        /** "android.permission.health.READ_" and the record type's name without "Record", in upper snake case. */
        @JvmStatic
        fun getReadPermission(recordType: KClass<out Record>): String {
            val name = recordType.simpleName.orEmpty().removeSuffix("Record")
            return READ_PERMISSION_PREFIX + name.replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase()
        }
    }
}
