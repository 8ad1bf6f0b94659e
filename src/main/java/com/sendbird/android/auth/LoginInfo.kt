/*
 * Turns a login response JSON into read-only properties, each computed once at construction from
 * the same object. User, connection config and session are built from the whole object, while the
 * other fields are read by key.
 */
package com.sendbird.android.auth

import com.google.gson.JsonObject
import com.sendbird.android.auth.constant.Service
import com.sendbird.android.auth.internal.utils.getAsStringList
import com.sendbird.android.auth.internal.utils.getJsonObjectOrNull
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.toJsonObjectOrDefault
import com.sendbird.android.auth.network.connection.ConnectionConfig
import com.sendbird.android.auth.stat.StatConfig
import com.sendbird.android.auth.user.AuthUser

/**
 * Represents information returned from the server regarding a successful user authentication attempt.
 */
public data class LoginInfo internal constructor(
    private val context: SendbirdAuthContext,
    private val json: JsonObject
) {
    public val user: AuthUser = AuthUser(context, json)
    public val key: String? = json.getStringOrNull("key")
    public val ekey: String? = json.getStringOrNull("ekey")
    public val newKey: String? = json.getStringOrNull("new_key")
    public val connectionConfig: ConnectionConfig = ConnectionConfig(json)
    public val session: AuthAppInfo = AuthAppInfo(json)
    public val deviceTokenLastDeletedAt: Long = json.getLongOrDefault("device_token_last_deleted_at", 0L)
    /**
     * Service.fromValue may return null for a name, and mapNotNull drops those entries, so
     * unrecognised names make the list shorter instead of failing.
     */
    public val services: List<Service> = json.getAsStringList("services", emptyList()).mapNotNull { Service.fromValue(it) }
    /**
     * Each entry under log_publish_config becomes a StatConfig keyed by its name, and a missing
     * object yields an empty map.
     */
    public val logPublishConfig: Map<String, StatConfig> =
        json.getJsonObjectOrNull("log_publish_config")?.entrySet()?.associate {
            // A value that cannot be read as an object still produces a StatConfig, built from an
            // empty JsonObject.
            it.key to it.value.toJsonObjectOrDefault(JsonObject()).run(::StatConfig)
        } ?: emptyMap()
}
