/*
 * Targets one user's selvetec path with the URL-encoded user id, the same URL the selvetec update
 * requests use.
 */
package app.selvetec

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class SelveTecQuery(override val userId: String?) : ApiRequest {
    override fun getUrl(): String = String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
}
