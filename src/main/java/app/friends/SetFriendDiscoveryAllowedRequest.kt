/*
 * Builds a JSON update request that sets whether the user, whose encoded ID fills the path, may be
 * found through friend discovery.
 */
package app.friends

import app.net.JsonUpdateRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

class SetFriendDiscoveryAllowedRequest(private val allowFriendDiscovery: Boolean, override val userId: String?) : JsonUpdateRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_ALLOW_FRIEND_DISCOVERY.publicUrl(), userId?.urlEncodeUtf8())

    override fun getBody(): RequestBody {
        return JsonObject().apply {
            // Sent as a JSON boolean, so passing false gives a body of
            // {"allow_friend_discovery":false}.
            addProperty("allow_friend_discovery", allowFriendDiscovery)
        }.toRequestBody()
    }
}
