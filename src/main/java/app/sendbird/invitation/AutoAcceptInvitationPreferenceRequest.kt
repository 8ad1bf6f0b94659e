/*
 * Builds the request that stores a user's channel invitation auto-accept preference. The user id
 * is URL-encoded into the AuthApi template once, at construction. The body is a JSON object with a
 * single auto_accept boolean.
 */
package app.sendbird.invitation

import app.net.BodyRequest2
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

internal class AutoAcceptInvitationPreferenceRequest(
    private val autoAccept: Boolean,
    override val userId: String?
) : BodyRequest2 {

    override val url: String = String.format(
        AuthApi.USERS_USERID_CHANNELINVITATIONPREFERENCE.publicUrl(),
        userId?.urlEncodeUtf8()
    )

    override fun body(): RequestBody {
        return JsonObject().apply {
            addProperty("auto_accept", autoAccept)
        }.toRequestBody()
    }
}
