// Stand-in for the Health Connect client (not served by any registry): one heart rate variability reading.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata
import java.time.Instant
import java.time.ZoneOffset

class HeartRateVariabilityRmssdRecord(
    override val time: Instant,
    override val zoneOffset: ZoneOffset?,
    val heartRateVariabilityMillis: Double,
    override val metadata: Metadata = Metadata()
) : InstantaneousRecord
