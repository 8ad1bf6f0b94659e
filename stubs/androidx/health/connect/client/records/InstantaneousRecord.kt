// Stand-in for the Health Connect client (not served by any registry): a record at one time.
package androidx.health.connect.client.records

import java.time.Instant
import java.time.ZoneOffset

interface InstantaneousRecord : Record {
    val time: Instant
    val zoneOffset: ZoneOffset?
}
