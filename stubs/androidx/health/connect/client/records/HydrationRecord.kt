// Stand-in for the Health Connect client (not served by any registry): water drunk over an interval.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Volume
import java.time.Instant
import java.time.ZoneOffset

class HydrationRecord(
    val startTime: Instant,
    val startZoneOffset: ZoneOffset?,
    val endTime: Instant,
    val endZoneOffset: ZoneOffset?,
    val volume: Volume,
    override val metadata: Metadata = Metadata()
) : Record
