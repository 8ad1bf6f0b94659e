/*
 * Sends a user's friend discovery entries as a JSON update request whose path carries the
 * URL-encoded user ID.
 */
package app.friends

import app.net.JsonUpdateRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toJsonArray
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

internal class AddFriendDiscoveriesRequest(private val discoveries: Map<String, Any>, override val userId: String?) : JsonUpdateRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDDISCOVERIES.publicUrl(), userId?.urlEncodeUtf8())

    override fun getBody(): RequestBody {
        return JsonObject().apply {
            // Each map entry becomes one array element, so an empty map still sends an empty
            // friend_discoveries array.
            add("friend_discoveries", discoveries.map { it.toJsonObject() }.toJsonArray())
        }.toRequestBody()
    }
}
