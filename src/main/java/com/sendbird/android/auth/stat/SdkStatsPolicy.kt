/*
 * Links server-side permission attributes to the stat types each one enables, and answers whether
 * any stat publishing is allowed at all.
 */
package com.sendbird.android.auth.stat

// Maps each server attribute to the stat types it allows to publish.
private val attributeTable: Map<String, List<StatType>> = mapOf(
    "allow_sdk_request_log_publish" to listOf(
        StatType.API_RESULT,
        StatType.WS_CONNECT,
        StatType.WS_DISCONNECT
    ),
    "allow_sdk_feature_local_cache_log_publish" to listOf(
        StatType.FEATURE_LOCAL_CACHE,
        StatType.FEATURE_LOCAL_CACHE_EVENT
    ),
    "allow_sdk_noti_stats_log_publish" to listOf(
        StatType.NOTIFICATION_STATS
    )
)

/**
 * Exposes the same private table read-only to other code in the module.
 */
internal val SDK_STATS_ATTRIBUTE_TABLE: Map<String, List<StatType>> get() = attributeTable

/**
 * True when the list shares at least one key with the table: ["allow_sdk_request_log_publish",
 * "other"] gives true, and an empty list gives false.
 */
internal fun List<String>.isSDKStatsAllowed(): Boolean {
    return intersect(attributeTable.keys).isNotEmpty()
}
