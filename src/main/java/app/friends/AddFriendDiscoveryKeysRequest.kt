/*
 * Builds a body request that posts a list of friend discovery keys to the same friend-discoveries
 * endpoint used for full entries, with the user ID encoded into the path.
 */
package app.friends

import app.net.BodyRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class AddFriendDiscoveryKeysRequest(private val discoveryKeys: List<String>, override val userId: String?) : BodyRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDDISCOVERIES.publicUrl(), userId?.urlEncodeUtf8())

    override fun getBodyParams(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("friend_discovery_keys", discoveryKeys)
        }
    }
}
