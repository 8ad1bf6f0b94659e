/*
 * Root of the stat hierarchy. It holds the type, a device timestamp and that timestamp's formatted
 * date, and writes them as stat_type, ts and date in toJson, which subclasses extend.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.DateFormats
import com.sendbird.android.auth.internal.utils.DeviceClock
import serialization.ServerFieldName

internal sealed class BaseStat(
    @ServerFieldName("type") val type: StatType,
    @ServerFieldName("ts") val timestamp: Long = DeviceClock.getDeviceTimestamp(),
    @ServerFieldName("date") private val date: String = DateFormats.toDateString(timestamp, "yyyy-MM-dd HH:mm:ss")
        ?: timestamp.toString(),
) {

    open fun toJson(): JsonObject {
        return JsonObject().apply {
            addProperty("stat_type", type.value)
            addProperty("ts", timestamp)
            addProperty("date", date)
        }
    }

}
