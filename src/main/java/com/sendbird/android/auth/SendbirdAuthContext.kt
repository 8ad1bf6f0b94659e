/*
 * Holds the per-app session and configuration state for one auth SDK instance. This covers
 * identity and session fields, network status read through NetworkReceiver, and request settings.
 * It also builds a user agent string from the core SDK version plus any extension entries.
 */
package com.sendbird.android.auth

import android.content.Context
import android.os.Build
import app.listeners.LinkedReferenceStore
import com.sendbird.android.auth.internal.ExtensionFrom
import com.sendbird.android.auth.network.CompressionType
import com.sendbird.android.auth.network.RequestQueue
import com.sendbird.android.auth.network.connection.ConnectionConfig
import com.sendbird.android.auth.sb.SbSdkUserAgent
import com.sendbird.android.auth.user.AuthUser
import sdkinfo.SdkInfo

class SendbirdAuthContext internal constructor(
    val applicationContext: Context,
    val appId: String,
    var sessionId: String?,
    enabled: Boolean,
    secure: Boolean,
    networkReceiver: NetworkReceiver,
    autoReconnect: Boolean,
    mainSdkInfo: SdkInfo,
    val connectionHandlerBroadcaster: LinkedReferenceStore<String, AuthConnectionHandler>
) {

    var autoReconnect: Boolean
    var connection: AuthAppInfo? = null
    var user: AuthUser? = null
    var authenticated: Boolean = false

    var verified: Boolean = false

    var active: Boolean = false
        private set

    var sessionKey: String? = null
        private set
    /**
     * Has no initial value, so reading it before something assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var requestQueue: RequestQueue

    /**
     * Derived solely from user being null; authenticated and verified play no part.
     */
    val isLoggedOut: Boolean
        get() = user == null

    val isNetworkConnected: Boolean
        get() = networkReceiver.isConnected() ?: false

    private val networkReceiver: NetworkReceiver

    val isEncryptable: Boolean = secure

    val isDatabaseAccessible: Boolean = enabled

    private val sdkVersion: String = "1.0.15"
    val osVersion: String = Build.VERSION.SDK_INT.toString()
    val sbSdkUserAgent: SbSdkUserAgent = SbSdkUserAgent(mainSdkInfo)
    val sbSdkVersion: String get() = sbSdkUserAgent.getMainSdkInfo().getVersion()
    val extensionUserAgents: Map<ExtensionFrom, String> by lazy { mutableMapOf<ExtensionFrom, String>() }

    var accessToken: String = ""

    var timeoutMillis: Long = Long.MAX_VALUE

    var networkConnection: ConnectionConfig = ConnectionConfig()

    var retryEnabled: Boolean = true

    val requestStats: TimeoutConfig = TimeoutConfig()

    val compressionType: CompressionType = CompressionType.GZIP

    fun setNetworkPaused(paused: Boolean) {
        networkReceiver.setPaused(paused)
    }

    fun buildUserAgent(): String {
        // The result is "Android/" followed by the core entry, then "/" and one entry per
        // extension. Extensions appear in the map's insertion order, since mutableMapOf keeps it.
        // With no extensions, only the core entry follows "Android/".
        val userAgent = StringBuilder("Android").apply {
            append("/")
            append(ExtensionFrom.Core.getValue(sdkVersion))

            for ((key, value) in extensionUserAgents) {
                append("/")
                append(key.getValue(value))
            }
        }

        return userAgent.toString()
    }

    init {
        // The constructor parameters are not stored directly, so the uninitialized properties
        // networkReceiver and autoReconnect must get their values here. The getters above read the
        // property, not the parameter.
        this.networkReceiver = networkReceiver
        this.autoReconnect = autoReconnect
    }
}
