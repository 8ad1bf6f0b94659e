/*
 * Builds the query for paging message templates: fixed flags ask for UI templates and color
 * variables ordered by updated_at, limit and reverse come from the params, and the paging token is
 * added only when present.
 */
package com.sendbird.android.internal.network.commands.api.template

import app.net.ApiRequest2
import com.sendbird.android.auth.internal.utils.CollectionUtils
import com.sendbird.android.internal.network.commands.api.ChatApi
import com.sendbird.android.params.MessageTemplateListParams

internal class GetMessageTemplateListRequest(
    private val token: String?,
    private val messageTemplateListParams: MessageTemplateListParams
) : ApiRequest2 {
    override val isCanceled = false
    /**
     * Each read builds a new map, and keys is added as a list-valued parameter only when it is
     * non-null and non-empty, so an empty list sends no keys entry at all.
     */
    override val paramsWithListValue: Map<String, Collection<String>>
        get() {
            return mutableMapOf<String, Collection<String>>().apply {
                val keys = messageTemplateListParams.keys
                if (keys != null) CollectionUtils.putIf(this, "keys", keys) { keys.isNotEmpty() }
            }
        }

    override fun getParams(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("limit", messageTemplateListParams.limit.toString())
            put("reverse", messageTemplateListParams.reverse.toString())
            put("show_ui_template", "true")
            put("show_color_variables", "true")
            put("order", "updated_at")
            // Null and empty tokens are both left out, so the request never carries an empty token
            // value.
            if (!token.isNullOrEmpty()) {
                put("token", token)
            }
        }
    }

    override fun getUrl(): String {
        return ChatApi.MESSAGETEMPLATES.publicUrl()
    }
}
