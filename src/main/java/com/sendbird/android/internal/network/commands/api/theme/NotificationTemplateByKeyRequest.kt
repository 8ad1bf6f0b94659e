/*
 * Fetches one notification template by key, with its URL built once at construction.
 */
package com.sendbird.android.internal.network.commands.api.theme

import app.net.ApiRequest2
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi

internal class NotificationTemplateByKeyRequest(
    key: String
) : ApiRequest2 {
    override val isCanceled = false
    /**
     * Encoding the key first keeps spaces or slashes in it from breaking the formatted path.
     */
    private val url = ChatApi.NOTIFICATIONS_TEMPLATES_TEMPLATEID.publicUrl().format(key.urlEncodeUtf8())

    override fun getUrl(): String {
        return url
    }
}
