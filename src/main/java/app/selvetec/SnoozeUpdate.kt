/*
 * Sends a user's snooze setting to the selvetec path as a JSON body holding the on/off flag and
 * the start and end timestamps.
 */
package app.selvetec

import app.net.BodyRequest
import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.toRequestBody
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi
import okhttp3.RequestBody

public class SnoozeUpdate(
    private val snoozeOn: Boolean,
    private val snoozeStartTs: Long,
    private val snoozeEndTs: Long,
    public override val userId: String?,
) : BodyRequest {
    override fun getUrl(): String {
        return String.format(
            AuthApi.USERS_USERID_SELVETEC.publicUrl(),
            userId?.urlEncodeUtf8(),
        )
    }

    override fun buildBody(): RequestBody {
        val data = JsonObject()
        data.addProperty("snooze_enabled", snoozeOn)
        // Both timestamps are sent as the given Long values; nothing checks that start precedes
        // end or fixes their unit.
        data.addProperty("snooze_start_ts", snoozeStartTs)
        data.addProperty("snooze_end_ts", snoozeEndTs)
        return data.toRequestBody()
    }
}
