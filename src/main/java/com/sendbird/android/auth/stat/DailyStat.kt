/*
 * Base for per-day stats, grouped by key and combined through merge.
 */
package com.sendbird.android.auth.stat

import com.sendbird.android.auth.internal.utils.DateFormats
import serialization.ServerFieldName

internal sealed class DailyStat(
    @ServerFieldName("statType") private val statType: StatType,
    timestamp: Long,
) : BaseStat(statType, timestamp) {

    /** Key of DailyStat: date + type */
    val key: String get() {
        // Yields the yyyyMMdd date, an underscore and the type value, or an empty string when
        // formatting returns null.
        return DateFormats.toDateString(timestamp, "yyyyMMdd")?.let { it + "_" + statType.value } ?: ""
    }

    abstract fun merge(other: DailyStat): DailyStat

}
