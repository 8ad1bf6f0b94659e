// Stand-in for the Health Connect client (not served by any registry): water drunk over an interval.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Volume
import java.time.Instant
import java.time.ZoneOffset

class HydrationRecord(
    override val startTime: Instant,
    override val startZoneOffset: ZoneOffset?,
    override val endTime: Instant,
    override val endZoneOffset: ZoneOffset?,
    val volume: Volume,
    override val metadata: Metadata = Metadata()
) : IntervalRecord
