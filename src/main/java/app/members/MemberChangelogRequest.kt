/*
 * Builds a cacheable request for a channel's member changelogs, filtered either by a token or by a
 * change timestamp.
 */
package app.members

import com.sendbird.android.auth.internal.utils.k_2
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.internal.network.commands.api.ChatApi
import app.net.ApiRequest2

class MemberChangelogRequest(
    tokenOrTimestamp: k_2<String, Number>,
    override val channelUrl: String?
) : ApiRequest2 {
    /**
     * The channel URL is UTF-8 URL-encoded before it is formatted into the endpoint path template.
     */
    override val url = ChatApi.USERS_USERID_MYGROUPCHANNELS_CHANNELURL_MEMBERS_CHANGELOGS.publicUrl().format(channelUrl?.urlEncodeUtf8())
    override val isCacheable = true

    // Callers get a fresh copy of the parameters on every access
    override val params: Map<String, String> = buildMap<String, String> {
        // The a_2 branch sends d() as token; the b_2 branch truncates d() to a whole Long, so
        // 1700.9 becomes change_ts 1700.
        when (tokenOrTimestamp) {
            is k_2.a_2 -> put("token", tokenOrTimestamp.d())
            is k_2.b_2 -> put("change_ts", tokenOrTimestamp.d().toLong().toString())
        }
    }
        get() = field.toMap()
}
