/*
 * Builds a body request on the same friends endpoint used for adding, passing the user IDs as a
 * plain list under user_ids rather than a JSON array.
 */
package app.friends

import app.net.BodyRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class RemoveFriendsRequest(private val userIds: List<String>, override val userId: String?) : BodyRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDS.publicUrl(), userId?.urlEncodeUtf8())

    override fun getBodyParams(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("user_ids", userIds)
        }
    }
}
