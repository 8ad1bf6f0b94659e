/*
 * Lists stat kinds with their wire names, collecting channel and external flag.
 */
package com.sendbird.android.auth.stat

import serialization.ServerFieldName

enum class StatType(
    val value: String,
    val statConfigType: StatConfigType = StatConfigType.DEFAULT,
    val isExternal: Boolean = false,
) {
    @ServerFieldName("api:result")
    API_RESULT("api:result"),

    @ServerFieldName("ws:connect")
    WS_CONNECT(value = "ws:connect"),

    @ServerFieldName("ws:disconnect")
    WS_DISCONNECT(value = "ws:disconnect"),

    @ServerFieldName("feature:local_cache")
    FEATURE_LOCAL_CACHE(value = "feature:local_cache", statConfigType = StatConfigType.DAILY),

    @ServerFieldName("feature:local_cache_event")
    FEATURE_LOCAL_CACHE_EVENT(value = "feature:local_cache_event"),

    @ServerFieldName("noti:stats")
    NOTIFICATION_STATS(value = "noti:stats", statConfigType = StatConfigType.NOTIFICATION, isExternal = true);

    companion object {
        /**
         * Matches value ignoring case, so "WS:CONNECT" gives WS_CONNECT; null or unknown input
         * returns null.
         */
        fun fromValue(type: String?): StatType? {
            return values().find { it.value.equals(type, ignoreCase = true) }
        }
    }
}
