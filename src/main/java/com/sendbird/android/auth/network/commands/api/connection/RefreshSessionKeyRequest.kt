/*
 * Builds the HTTP request that asks for a new session key for the current user, with the URL, JSON
 * body and headers all derived from the constructor values. The request is marked as not needing a
 * session key itself and as neither retryable nor cacheable. The body and headers are getters, so
 * each access builds a new body or map from the same fields.
 */
package com.sendbird.android.auth.network.commands.api.connection

import com.google.gson.JsonObject
import com.sendbird.android.auth.constant.Service
import com.sendbird.android.auth.internal.utils.addIf
import com.sendbird.android.auth.internal.utils.addIfNotEmpty
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import app.net.JsonBodyRequest
import okhttp3.RequestBody

internal class RefreshSessionKeyRequest(
    private val appId: String,
    private val accessToken: String?,
    private val services: List<Service>,
    val expiringSession: Boolean,
    override val currentUserId: String,
) : JsonBodyRequest {

    override val isSessionKeyRequired: Boolean = false

    override val isRetryable: Boolean = false

    override val isCacheable: Boolean = false

    /**
     * The user id is URL-encoded before being put into the path template, so ids with spaces or
     * slashes stay one path segment.
     */
    override val url: String = String.format(
        AuthApi.USERS_USERID_SESSION_KEY.publicUrl(),
        currentUserId.urlEncodeUtf8()
    )

    override val requestBody: RequestBody
        get() {
            val bodyParams = JsonObject().apply {
                // "expiring_session" is written as true only when expiringSession is true and is
                // left out otherwise, and "services" is left out when the list is empty.
                addIf("expiring_session", true) { expiringSession }
                addIfNotEmpty("services", services.map { it.value })
            }
            return bodyParams.toRequestBody()
        }

    override val headers: Map<String, String>
        get() {
            return mutableMapOf<String, String>().apply {
                put("App-Id", appId)
                // Access-Token is sent only for a non-null, non-empty token, while App-Id is
                // always sent.
                if (accessToken.isNullOrEmpty().not()) {
                    put("Access-Token", accessToken.orEmpty())
                }
            }
        }
}
