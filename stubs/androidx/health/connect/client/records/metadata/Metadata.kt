// Stand-in for the Health Connect client (not served by any registry): a record's id and last change,
// set by Health Connect when the record is inserted.
package androidx.health.connect.client.records.metadata

import java.time.Instant

class Metadata(id: String = "", lastModifiedTime: Instant = Instant.EPOCH) {
    var id: String = id
        internal set
    var lastModifiedTime: Instant = lastModifiedTime
        internal set
}
