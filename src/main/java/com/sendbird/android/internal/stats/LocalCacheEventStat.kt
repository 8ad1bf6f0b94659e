/*
 * Describes one local cache event stat of type FEATURE_LOCAL_CACHE_EVENT: the channel, a starting
 * point, where it was measured, the event, the cache settings and an optional collection id.
 * toJson extends the base stat JSON with a "data" object that uses snake_case names and enum names
 * lowercased under the root locale. equalsStatAs compares the eight constructor fields.
 */
package com.sendbird.android.internal.stats

import com.sendbird.android.internal.utils.addIfNonNull
import com.sendbird.android.shadow.com.google.gson.JsonObject
import serialization.SerializedKey
import java.util.Locale.ROOT

internal data class LocalCacheEventStat(
    @SerializedKey("channelUrl") private val channelUrl: String,
    @SerializedKey("startingPoint") private val startingPoint: Long,
    @SerializedKey("measuredOn") internal val measuredOn: LocalCacheEventMeasuredOn,
    @SerializedKey("event") internal val event: LocalCacheEvent,
    @SerializedKey("maxDbSize") private val maxDbSize: Long,
    @SerializedKey("messageInitPolicy") private val messageInitPolicy: String?,
    @SerializedKey("useLocalCache") private val useLocalCache: Boolean,
    @SerializedKey("collectionId") private val collectionId: String? = null
) : DefaultStat(StatType.FEATURE_LOCAL_CACHE_EVENT) {

    /**
     * Compares only this class's eight constructor fields; state held by the DefaultStat base is
     * not part of the comparison.
     */
    internal fun equalsStatAs(other: LocalCacheEventStat): Boolean {
        if (this === other) return true

        return channelUrl == other.channelUrl
                && startingPoint == other.startingPoint
                && measuredOn == other.measuredOn
                && event == other.event
                && maxDbSize == other.maxDbSize
                && messageInitPolicy == other.messageInitPolicy
                && useLocalCache == other.useLocalCache
                && collectionId == other.collectionId
    }

    override fun toJson(): JsonObject =
        super.toJson().apply {
            // The event fields sit under a nested "data" key, alongside whatever the base toJson
            // writes.
            add(
                "data",
                JsonObject().apply {
                    addProperty("channel_url", channelUrl)
                    addProperty("starting_point", startingPoint)
                    // The root locale keeps lowercasing independent of the device language, for
                    // example Turkish dotted and dotless i.
                    addProperty("measured_on", measuredOn.name.lowercase(ROOT))
                    addProperty("event", event.name.lowercase(ROOT))
                    addProperty("max_db_size", maxDbSize)
                    // The policy is lowercased only when it is present, and optional fields go
                    // through addIfNonNull.
                    addIfNonNull("message_init_policy", messageInitPolicy?.lowercase(ROOT))
                    addProperty("use_local_cache", useLocalCache)
                    addIfNonNull("collection_id", collectionId)
                }
            )
        }
}
