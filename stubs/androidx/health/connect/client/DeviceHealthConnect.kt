// Stand-in for the Health Connect client (not served by any registry): the Health Connect store of this
// device. Inserted records get an id and their insertion time as last change; a read gives the records
// of the asked type whose time (an interval's start) lies in the asked range. The permissions are those
// the user granted on Health Connect's permission screen (PermissionController's contract).
package androidx.health.connect.client

import androidx.health.connect.client.records.InstantaneousRecord
import androidx.health.connect.client.records.IntervalRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.response.InsertRecordsResponse
import androidx.health.connect.client.response.ReadRecordsResponse
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal object DeviceHealthConnect : HealthConnectClient, PermissionController {
    private val records = CopyOnWriteArrayList<Record>()
    private val granted: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override val permissionController: PermissionController get() = this

    override suspend fun getGrantedPermissions(): Set<String> = granted.toSet()

    /** The user's answer on the permission screen. */
    fun grant(permissions: Set<String>) {
        granted.addAll(permissions)
    }

    override suspend fun insertRecords(records: List<Record>): InsertRecordsResponse {
        val now = Instant.now()
        for (record in records) {
            record.metadata.id = UUID.randomUUID().toString()
            record.metadata.lastModifiedTime = now
        }
        this.records.addAll(records)
        return InsertRecordsResponse(records.map { it.metadata.id })
    }

    override suspend fun <T : Record> readRecords(request: ReadRecordsRequest<T>): ReadRecordsResponse<T> {
        val range = request.timeRangeFilter
        val found = records.filter { request.recordType.isInstance(it) }.filter {
            val time = when (it) {
                is IntervalRecord -> it.startTime
                is InstantaneousRecord -> it.time
                else -> null
            }
            time != null && (range.startTime == null || !time.isBefore(range.startTime)) &&
                (range.endTime == null || time.isBefore(range.endTime))
        }
        @Suppress("UNCHECKED_CAST")
        return ReadRecordsResponse(found as List<T>)
    }
}
