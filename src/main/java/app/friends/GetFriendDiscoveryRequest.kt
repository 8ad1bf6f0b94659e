/*
 * Builds a parameterless request on the same allow-friend-discovery endpoint that the setter class
 * writes to, with the user ID encoded into the path.
 */
package app.friends

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class GetFriendDiscoveryRequest(override val userId: String?) : ApiRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_ALLOW_FRIEND_DISCOVERY.publicUrl(), userId?.urlEncodeUtf8())
}
