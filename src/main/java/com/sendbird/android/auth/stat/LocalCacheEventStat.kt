/*
 * Records one local cache event for a channel: where it was measured, the event kind, starting
 * point, database size limit, message init policy, whether local cache is on and an optional
 * collection id. toJson nests these under "data" in the common stat JSON.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.addIfNonNull
import serialization.ServerFieldName
import java.util.Locale

internal data class LocalCacheEventStat(
    @ServerFieldName("channelUrl") val channelUrl: String,
    @ServerFieldName("startingPoint") val startingPoint: Long,
    @ServerFieldName("measuredOn") val measuredOn: LocalCacheEventMeasuredOn,
    @ServerFieldName("event") val event: LocalCacheEvent,
    @ServerFieldName("maxDbSize") val maxDbSize: Long,
    @ServerFieldName("messageInitPolicy") val messageInitPolicy: String?,
    @ServerFieldName("useLocalCache") val useLocalCache: Boolean,
    @ServerFieldName("collectionId") val collectionId: String?,
) : DefaultStat(StatType.FEATURE_LOCAL_CACHE_EVENT) {

    override fun toJson(): JsonObject {
        val data = JsonObject().apply {
            addProperty("channel_url", channelUrl)
            addProperty("starting_point", startingPoint)
            // Enum names are lowercased with Locale.ROOT so the output does not change with the
            // device language.
            addProperty("measured_on", measuredOn.name.lowercase(Locale.ROOT))
            addProperty("event", event.name.lowercase(Locale.ROOT))
            addProperty("max_db_size", maxDbSize)
            // The policy is lowercased only when present; a null stays null.
            addIfNonNull("message_init_policy", messageInitPolicy?.lowercase(Locale.ROOT))
            addProperty("use_local_cache", useLocalCache)
            addIfNonNull("collection_id", collectionId)
        }
        return super.toJson().apply {
            add("data", data)
        }
    }
}
