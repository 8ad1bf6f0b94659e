// Stand-in for the Health Connect client (not served by any registry): a stored record.
package androidx.health.connect.client.records

import androidx.health.connect.client.records.metadata.Metadata

interface Record {
    val metadata: Metadata
}
