// Stand-in for the Health Connect client (not served by any registry): the time range of a read.
package androidx.health.connect.client.time

import java.time.Instant

class TimeRangeFilter private constructor(val startTime: Instant?, val endTime: Instant?) {
    companion object {
        @JvmStatic
        fun between(startTime: Instant, endTime: Instant): TimeRangeFilter = TimeRangeFilter(startTime, endTime)
    }
}
