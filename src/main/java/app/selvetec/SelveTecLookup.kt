package app.selvetec

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

/**
 * Public, unlike SelveTecQuery, but builds the URL the same way.
 */
public class SelveTecLookup(override val userId: String?) : ApiRequest {
    override fun getUrl(): String = String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
}
