/*
 * Sets a user's push template: the URL is the same push-template path PushTemplateQuery uses, and
 * the body is a JSON object whose name property holds the template string.
 */
package app.selvetec

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

internal class PushTemplateUpdate(private val template: String, override val userId: String?) : BodyRequest {
    override fun getUrl(): String = String.format(AuthApi.USERS_USERID_PUSH_TEMPLATE.publicUrl(), userId?.urlEncodeUtf8())

    override fun buildBody(): RequestBody {
        val data = JsonObject()
        data.addProperty("name", template)
        return data.toRequestBody()
    }
}
