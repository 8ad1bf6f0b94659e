// Stand-in for the Health Connect client (not served by any registry): a record over an interval.
package androidx.health.connect.client.records

import java.time.Instant
import java.time.ZoneOffset

interface IntervalRecord : Record {
    val startTime: Instant
    val startZoneOffset: ZoneOffset?
    val endTime: Instant
    val endZoneOffset: ZoneOffset?
}
