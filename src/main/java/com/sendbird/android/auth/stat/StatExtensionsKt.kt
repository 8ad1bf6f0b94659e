/*
 * Turns stat data back into typed stats. Three String parsers read the JSON "type" field, map it
 * to a StatType and use Gson to build the class for their group: realtime, daily or default. A map
 * converter builds notification stats from loose key-value data. Unknown types, unparseable text
 * and exceptions all end in null, and exceptions are logged.
 */
package com.sendbird.android.auth.stat

import app.authlog.AuthLogger2
import com.sendbird.android.auth.GsonHolder
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.parseAsJsonObject

internal fun String.toRealtimeStat(): TimestampedStat? {
    val json = this.parseAsJsonObject() ?: return null
    val type = StatType.fromValue(json.getStringOrNull("type")) ?: return null
    return try {
        // This when is the return value, so it must cover every StatType; adding a constant needs
        // a branch in each function here.
        when (type) {
            StatType.NOTIFICATION_STATS -> GsonHolder.gson.fromJson(this, NotificationStat::class.java)
            StatType.WS_CONNECT,
            StatType.API_RESULT,
            StatType.WS_DISCONNECT,
            StatType.FEATURE_LOCAL_CACHE,
            StatType.FEATURE_LOCAL_CACHE_EVENT -> null
        }
    } catch (e: Exception) {
        AuthLogger2.debug(e)
        null
    }
}

/**
 * Types whose isExternal is false return null at once; otherwise only NOTIFICATION_STATS yields a
 * stat.
 */
internal fun Map<String, Any>.toBaseStat(type: StatType): BaseStat? {
    if (!type.isExternal) return null
    return when (type) {
        StatType.NOTIFICATION_STATS -> toNotificationStat(this)

        StatType.WS_CONNECT,
        StatType.API_RESULT,
        StatType.WS_DISCONNECT,
        StatType.FEATURE_LOCAL_CACHE,
        StatType.FEATURE_LOCAL_CACHE_EVENT -> null
    }
}

private fun toNotificationStat(map: Map<String, Any>): NotificationStat? {
    // Each required entry must exist with the exact type cast below, or the whole result is null;
    // a message_id stored as an Int, for example, fails the Long cast.
    val action = map["action"] as? String ?: return null
    val templateKey = map["template_key"] as? String ?: return null
    val channelUrl = map["channel_url"] as? String ?: return null
    val tags = map["tags"] as? List<*> ?: return null
    val messageId = map["message_id"] as? Long ?: return null
    val source = map["source"] as? String ?: return null
    val messageTs = map["message_ts"] as? Long ?: return null
    // The deadline is optional and stays null when absent or not a Long.
    val notificationEventDeadline = map["notification_event_deadline"] as? Long

    return NotificationStat(
        action = action,
        templateKey = templateKey,
        channelUrl = channelUrl,
        tags = tags,
        messageId = messageId,
        source = source,
        messageTs = messageTs,
        notificationEventDeadline = notificationEventDeadline
    )
}

internal fun String.toDailyRecordStat(): DailyStat? {
    val json = this.parseAsJsonObject() ?: return null
    val type = StatType.fromValue(json.getStringOrNull("type")) ?: return null
    return try {
        when (type) {
            // Only FEATURE_LOCAL_CACHE maps to a daily stat; FEATURE_LOCAL_CACHE_EVENT is handled
            // by toDefaultStat instead.
            StatType.FEATURE_LOCAL_CACHE -> GsonHolder.gson.fromJson(this, LocalCacheStat::class.java)
            StatType.NOTIFICATION_STATS,
            StatType.WS_CONNECT,
            StatType.API_RESULT,
            StatType.WS_DISCONNECT,
            StatType.FEATURE_LOCAL_CACHE_EVENT -> null
        }
    } catch (e: Exception) {
        AuthLogger2.debug(e)
        null
    }
}

internal fun String.toDefaultStat(): DefaultStat? {
    val json = this.parseAsJsonObject() ?: return null
    val type = StatType.fromValue(json.getStringOrNull("type")) ?: return null
    return try {
        when (type) {
            // Four types map to default stats; NOTIFICATION_STATS and FEATURE_LOCAL_CACHE yield
            // null here.
            StatType.WS_CONNECT -> GsonHolder.gson.fromJson(this, WebSocketConnectionStat::class.java)
            StatType.API_RESULT -> GsonHolder.gson.fromJson(this, ApiResultStat::class.java)
            StatType.WS_DISCONNECT -> GsonHolder.gson.fromJson(this, WebSocketDisconnectedStat::class.java)
            StatType.FEATURE_LOCAL_CACHE_EVENT -> GsonHolder.gson.fromJson(this, LocalCacheEventStat::class.java)
            StatType.NOTIFICATION_STATS,
            StatType.FEATURE_LOCAL_CACHE -> null
        }
    } catch (e: Exception) {
        AuthLogger2.debug(e)
        null
    }
}
