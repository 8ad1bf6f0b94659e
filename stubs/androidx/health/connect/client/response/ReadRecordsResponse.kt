// Stand-in for the Health Connect client (not served by any registry): the records read.
package androidx.health.connect.client.response

import androidx.health.connect.client.records.Record

class ReadRecordsResponse<T : Record>(val records: List<T>)
