/*
 * Targets one discovery key of one user: both the user ID and the key are encoded into the path,
 * and the class adds no body fields.
 */
package app.friends

import app.net.BodyRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class DeleteFriendDiscoveryRequest(
    discoveryKey: String,
    override val userId: String?
) : BodyRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDDISCOVERIES_DISCOVERYKEY.publicUrl(), userId?.urlEncodeUtf8(), discoveryKey.urlEncodeUtf8())
}
