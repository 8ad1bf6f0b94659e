/*
 * Requests a page of notification templates using the same query rules as the message template
 * list: fixed UI and color-variable flags, updated_at order, limit and reverse from the params,
 * and a token only when one is present. Unlike that request, this one resolves its URL once, in a
 * field.
 */
package com.sendbird.android.internal.network.commands.api.theme

import app.net.ApiRequest2
import com.sendbird.android.auth.internal.utils.CollectionUtils
import com.sendbird.android.internal.network.commands.api.ChatApi
import com.sendbird.android.params.NotificationTemplateListParams

internal class GetNotificationTemplateListRequest(
    private val token: String?,
    private val notificationTemplateListParams: NotificationTemplateListParams
) : ApiRequest2 {
    override val isCanceled = false
    private val url = ChatApi.NOTIFICATIONS_TEMPLATES.publicUrl()
    /**
     * Each read builds a new map, and keys is added only if it is non-null and non-empty.
     */
    override val paramsWithListValue: Map<String, Collection<String>>
        get() {
            return mutableMapOf<String, Collection<String>>().apply {
                val keys = notificationTemplateListParams.keys
                if (keys != null) CollectionUtils.putIf(this, "keys", keys) { keys.isNotEmpty() }
            }
        }

    /**
     * With limit 20, reverse false and a null token, the map holds five entries: limit=20,
     * reverse=false, the two show flags and order=updated_at.
     */
    override fun getParams(): Map<String, String> {
        return mutableMapOf<String, String>().apply {
            put("limit", notificationTemplateListParams.limit.toString())
            put("reverse", notificationTemplateListParams.reverse.toString())
            put("show_ui_template", "true")
            put("show_color_variables", "true")
            put("order", "updated_at")
            if (!token.isNullOrEmpty()) {
                put("token", token)
            }
        }
    }

    override fun getUrl(): String {
        return url
    }
}
