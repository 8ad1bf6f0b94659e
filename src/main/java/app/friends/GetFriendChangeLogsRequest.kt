/*
 * Builds a read request for a user's friend change logs, optionally continuing from an earlier
 * token.
 */
package app.friends

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.putIfNonNull
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class GetFriendChangeLogsRequest(private val token: String?, override val userId: String?) : ApiRequest {
    override val url: String =
        String.format(AuthApi.USERS_USERID_FRIENDS_CHANGELOGS.publicUrl(), userId?.urlEncodeUtf8())

    override fun getParams(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            // With a null token the key is left out, so a first request sends no token parameter.
            putIfNonNull("token", token)
        }
    }
}
