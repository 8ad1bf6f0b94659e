/*
 * Describes a request that sets a user's push sound: the URL is the selvetec path with the
 * URL-encoded user id, and the body is a JSON object holding the sound under push_sound.
 */
package app.selvetec

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

internal class PushSoundUpdate(private val pushSound: String, override val userId: String?) : BodyRequest {
    override fun getUrl(): String {
        return String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
    }

    override fun buildBody(): RequestBody {
        val data = JsonObject()
        data.addProperty("push_sound", pushSound)
        return data.toRequestBody()
    }
}
