/*
 * Requests one user's selvetec path; the constructor argument becomes the overridden userId, which
 * getUrl URL-encodes into the path.
 */
package app.selvetec

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class SelveTecFetch(
    userId: String?,
) : ApiRequest {
    override val userId: String? = userId

    override fun getUrl(): String {
        return String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
    }
}
