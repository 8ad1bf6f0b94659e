/*
 * Builds a JSON body request that adds the given user IDs as friends of the user whose encoded ID
 * fills the endpoint path.
 */
package app.friends

import app.net.JsonBodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toJsonArray
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

internal class AddFriendsRequest(private val userIds: List<String>, override val userId: String?) : JsonBodyRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDS.publicUrl(), userId?.urlEncodeUtf8())

    override fun getBody(): RequestBody {
        return JsonObject().apply {
            // The list becomes the user_ids JSON array, so an empty list still sends the field.
            add("user_ids", userIds.toJsonArray())
        }.toRequestBody()
    }
}
