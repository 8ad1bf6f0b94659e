/*
 * Collects the values sent with a connect request, with each text value URL-encoded as UTF-8. The
 * secondary constructor fills every field from a SendbirdAuthContext and a user ID. Boolean flags
 * become numbers. The stored app config timestamp comes from AppLifecyclePrefs. featureList
 * supplies the comma-joined feature names that go into additionalData.
 */
package com.sendbird.android.auth.network.ws

import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.ExtensionFrom
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.pref.AppLifecyclePrefs

internal data class ConnectRequestUrlParams(
    val osVersion: String,
    val sdkVersion: String,
    val appId: String,
    val appVersion: String?,
    val extensionUserAgent: String?,
    val additionalData: String?,
    val userId: String?,
    val active: Int,
    val expiringSession: Int?,
    val useLocalCache: Int?,
    val useUIKitConfig: Boolean,
    val sbSdkUserAgent: String?,
    val configTs: Long
) {
    /**
     * OS version, SDK version and app ID fall back to an empty string when encoding yields null. A
     * session ID that encodes to blank becomes null. active is always 1 or 0, while
     * expiringSession and useLocalCache are 1 or null, never 0. useUIKitConfig is true only when a
     * UIKit extension user agent is registered. configTs is 0 when no timestamp was stored.
     */
    constructor(context: SendbirdAuthContext, userId: String?) : this(
        context.osVersion.urlEncodeUtf8().orEmpty(),
        context.sbSdkVersion.urlEncodeUtf8().orEmpty(),
        context.appId.urlEncodeUtf8().orEmpty(),
        context.sessionId?.urlEncodeUtf8()?.takeIf { it.isNotBlank() },
        context.buildUserAgent().urlEncodeUtf8(),
        ConnectParamsDefaults.featureList.urlEncodeUtf8(),
        userId.urlEncodeUtf8(),
        if (context.autoReconnect) 1 else 0,
        if (context.verified) 1 else null,
        if (context.enabled) 1 else null,
        context.extensionUserAgents.containsKey(ExtensionFrom.UIKit),
        context.sbSdkUserAgent.toUserAgentString().urlEncodeUtf8(),
        AppLifecyclePrefs.getLong(AppLifecyclePrefs.KEY_CURRENT_APP_CONFIG_TS) ?: 0L
    )

    /**
     * featureList builds a new list on every access and joins it with commas, so it reads as
     * "premium_feature_list,file_upload_size_limit,...,ai_agent" in the order listed.
     */
    companion object ConnectParamsDefaults {
        /**
         * A comma-separated list of features in string format.
         */
        val featureList: String
            get() = listOf(
                "premium_feature_list",
                "file_upload_size_limit",
                "application_attributes",
                "emoji_hash",
                "notifications",
                "message_template",
                "ai_agent",
            ).joinToString(",")
    }
}
