/*
 * Builds the request for a user's blocked-user list, putting the URL-encoded user id in the path,
 * token and limit in the parameters, and user_ids in the body only when given.
 */
package app.blocklist

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi

internal class BlockedUserListRequest(
    private val token: String,
    private val limit: Int,
    private val userIds: List<String>?,
    override val userId: String?
) : ApiRequest {
    override fun getUrl(): String {
        return String.format(ChatApi.USERS_USERID_BLOCK.publicUrl(), userId?.urlEncodeUtf8())
    }

    override fun getParams(): Map<out String, Any?> {
        val params = hashMapOf<String, Any?>()
        params["token"] = token
        params["limit"] = limit.toString()
        return params
    }

    override fun getBodyParams(): Map<out String, Any?> {
        val bodyParams = hashMapOf<String, Any?>()
        // A null or empty userIds yields an empty body map, not an empty list.
        if (!userIds.isNullOrEmpty()) {
            bodyParams["user_ids"] = userIds
        }
        return bodyParams
    }
}
