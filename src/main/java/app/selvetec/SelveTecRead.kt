package app.selvetec

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class SelveTecRead(override val userId: String?) : ApiRequest {
    /**
     * Builds the same push-preference URL as SelveTecQuery for the given userId.
     */
    override fun getUrl(): String = String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
}
