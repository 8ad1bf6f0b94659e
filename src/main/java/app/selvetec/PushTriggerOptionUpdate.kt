/*
 * Sets a user's push trigger option by sending a JSON body with push_trigger_option to the
 * selvetec path for the URL-encoded user id; the option string is sent as given, unchecked against
 * any fixed set.
 */
package app.selvetec

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

public class PushTriggerOptionUpdate(private val pushTriggerOption: String, override val userId: String?) : BodyRequest {
    override fun getUrl(): String {
        return String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
    }

    override fun buildBody(): RequestBody {
        val data = JsonObject()
        data.addProperty("push_trigger_option", pushTriggerOption)
        return data.toRequestBody()
    }
}
