/*
 * Names one friend of one user in the request path, with the owner's encoded ID first and the
 * friend's second, and adds no body fields.
 */
package app.friends

import app.net.BodyRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class DeleteFriendRequest(
    friendUserId: String,
    override val userId: String?
) : BodyRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDS_USERID.publicUrl(), userId?.urlEncodeUtf8(), friendUserId.urlEncodeUtf8())
}
