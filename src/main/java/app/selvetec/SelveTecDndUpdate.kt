/*
 * Sends a user's do-not-disturb setting to the selvetec path as a JSON body: the on/off flag,
 * start and end times as separate hour and minute numbers, and a time zone string.
 */
package app.selvetec

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

internal class SelveTecDndUpdate(
    private val dndOn: Boolean,
    private val startHour: Int,
    private val startMin: Int,
    private val endHour: Int,
    private val endMin: Int,
    private val timeZone: String,
    override val userId: String?,
) : BodyRequest {
    override fun getUrl(): String {
        return String.format(AuthApi.USERS_USERID_SELVETEC.publicUrl(), userId?.urlEncodeUtf8())
    }

    override fun buildBody(): RequestBody {
        val data = JsonObject()
        // Values go out unchecked, so 22:30 to 07:00 becomes start_hour 22, start_min 30, end_hour
        // 7, end_min 0.
        data.addProperty("do_not_disturb", dndOn)
        data.addProperty("start_hour", startHour)
        data.addProperty("start_min", startMin)
        data.addProperty("end_hour", endHour)
        data.addProperty("end_min", endMin)
        data.addProperty("timezone", timeZone)
        return data.toRequestBody()
    }
}
