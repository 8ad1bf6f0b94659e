/*
 * Points a request at one user's push-template endpoint, filling in the URL-encoded user id; only
 * the URL is overridden.
 */
package app.selvetec

import app.net.ApiRequest
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class PushTemplateQuery(override val userId: String?) : ApiRequest {
    override fun getUrl(): String = String.format(AuthApi.USERS_USERID_PUSH_TEMPLATE.publicUrl(), userId?.urlEncodeUtf8())
}
