/*
 * Maps push token type strings to entries ignoring case; unknown or null values fall back to GCM.
 */
package com.sendbird.android.auth.push

enum class AuthPushTokenType(val value: String) {
    GCM("gcm"),
    APNS("apns"),
    APNS_VOIP("apns_voip"),
    HMS("huawei");

    internal companion object {
        fun fromValue(value: String?) =
            AuthPushTokenType.values().firstOrNull { it.value.equals(value, true) } ?: GCM
    }
}
