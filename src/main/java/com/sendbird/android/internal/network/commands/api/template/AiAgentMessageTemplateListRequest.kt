/*
 * Describes a request to the AI agent message template list endpoint; the URL comes from ChatApi
 * and isCanceled is fixed to false.
 */
package com.sendbird.android.internal.network.commands.api.template

import app.net.ApiRequest2
import com.sendbird.android.internal.network.commands.api.ChatApi
import com.sendbird.android.params.AiAgentMessageTemplateListParams

internal class AiAgentMessageTemplateListRequest(
    messageTemplateListParams: AiAgentMessageTemplateListParams
) : ApiRequest2 {
    override val isCanceled = false

    // Always throws a NullPointerException.
    override val paramsWithListValue: Map<String, Collection<String>>
        get() {
            mutableMapOf<String, Collection<String>>()
            throw NullPointerException()
        }

    // Always throws a NullPointerException.
    override fun getParams(): Map<String, String> {
        mutableMapOf<String, String>()
        throw NullPointerException()
    }

    /**
     * publicUrl is called on every getUrl call rather than kept in a field, unlike the by-key
     * requests.
     */
    override fun getUrl(): String {
        return ChatApi.AI_AGENT_MESSAGE_TEMPLATES.publicUrl()
    }
}
