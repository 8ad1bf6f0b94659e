/*
 * Addresses the same invitation-preference URL as AutoAcceptInvitationPreferenceRequest, but it
 * carries no body.
 */
package app.sendbird.invitation

import app.net.ApiRequest2
import com.sendbird.android.auth.internal.utils.urlEncodeUtf8
import com.sendbird.android.auth.network.commands.api.AuthApi

internal class UserInvitationPreferenceRequest(
        override val userId: String?
) : ApiRequest2 {
    override val url: String =
            String.format(AuthApi.USERS_USERID_CHANNELINVITATIONPREFERENCE.publicUrl(),
                    userId?.urlEncodeUtf8())
}
