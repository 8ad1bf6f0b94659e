/*
 * Fetches one message template by key, building its URL once at construction.
 */
package com.sendbird.android.internal.network.commands.api.template

import app.net.ApiRequest2
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi

internal class MessageTemplateByKeyRequest(templateKey: String) : ApiRequest2 {
    override val isCanceled = false
    /**
     * The key is UTF-8 URL-encoded before formatting, so a key such as a/b enters the path as
     * a%2Fb.
     */
    private val url = ChatApi.MESSAGETEMPLATES_TEMPLATEID.publicUrl().format(templateKey.urlEncodeUtf8())

    override fun getUrl(): String {
        return url
    }
}
