// Stand-in for the Health Connect client (not served by any registry): a record's id and last change.
package androidx.health.connect.client.records.metadata

import java.time.Instant

class Metadata(
    val id: String = "",
    val lastModifiedTime: Instant = Instant.EPOCH
)
