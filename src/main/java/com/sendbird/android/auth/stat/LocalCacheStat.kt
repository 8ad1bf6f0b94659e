/*
 * Reports whether the local cache is on, with optional collection-interface settings, as a daily
 * FEATURE_LOCAL_CACHE stat stamped with the device time when it is created. toJson builds a "data"
 * object and attaches it to the JSON produced by DailyStat, and merge folds a newer report of the
 * same type into this one. Both methods read only this instance's fields and return new objects.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.DeviceClock
import com.sendbird.android.auth.internal.utils.addIfNonNull
import serialization.ServerFieldName

internal data class LocalCacheStat(
    @ServerFieldName("useLocalCache")
    val useLocalCache: Boolean,
    @ServerFieldName("collectionInterfaceStat")
    val collectionInterfaceStat: CollectionInterfaceStat? = null,
    @ServerFieldName("timestamp")
    val timestamp: Long = DeviceClock.getDeviceTimestamp()
) : DailyStat(StatType.FEATURE_LOCAL_CACHE, timestamp) {
    /**
     * Every field is nullable, so a report can describe one collection type without overwriting
     * what an earlier report said about another.
     */
    data class CollectionInterfaceStat(
        @ServerFieldName("useGroupChannelCollection")
        val useGroupChannelCollection: Boolean? = null,
        @ServerFieldName("useMessageCollection")
        val useMessageCollection: Boolean? = null,
        @ServerFieldName("messageInitPolicy")
        val messageInitPolicy: String? = null
    )

    override fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("use_local_cache", useLocalCache)
        /**
         * The "collection_interface" object is built only when collectionInterfaceStat exists;
         * inside it, each null setting is passed to addIfNonNull rather than written as an
         * explicit value.
         */
        json.addIfNonNull("collection_interface", collectionInterfaceStat?.let {
            JsonObject().apply {
                addIfNonNull("group_channel", it.useGroupChannelCollection)
                addIfNonNull("message", it.useMessageCollection)
                addIfNonNull("message_init_policy", it.messageInitPolicy)
            }
        })
        return super.toJson().apply {
            add("data", json)
        }
    }

    override fun merge(stat: DailyStat): DailyStat {
        // Fields are merged only when the other stat is a LocalCacheStat and at least one side
        // carries collection settings. The incoming value wins field by field, and null falls back
        // to the old one: if this has message=true and the incoming stat has group_channel=false
        // and message=null, the result has group_channel=false and message=true, plus the incoming
        // useLocalCache. The timestamp stays this stat's, because copy keeps fields that are not
        // named.
        return if (stat is LocalCacheStat && !(collectionInterfaceStat == null && stat.collectionInterfaceStat == null)) {
            copy(
                useLocalCache = stat.useLocalCache,
                collectionInterfaceStat = CollectionInterfaceStat(
                    useGroupChannelCollection =
                    stat.collectionInterfaceStat?.useGroupChannelCollection
                        ?: collectionInterfaceStat?.useGroupChannelCollection,
                    useMessageCollection = stat.collectionInterfaceStat?.useMessageCollection
                        ?: collectionInterfaceStat?.useMessageCollection,
                    messageInitPolicy = stat.collectionInterfaceStat?.messageInitPolicy
                        ?: collectionInterfaceStat?.messageInitPolicy
                )
            )
        } else {
            // This branch keeps all of this stat's values, including its own useLocalCache, even
            // when the other stat is a LocalCacheStat.
            copy()
        }
    }
}
