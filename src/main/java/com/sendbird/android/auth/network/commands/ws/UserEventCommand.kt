/*
 * A USEV frame that passes its parsed json to UserEvent. The same JsonObject is shared rather than
 * copied, so changes made through the command's json are seen by the event.
 */
package com.sendbird.android.auth.network.commands.ws

import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.network.commands.CommandType

internal class UserEventCommand(
    context: SendbirdAuthContext,
    payload: String,
) : ReceiveCommand(CommandType.USEV, payload) {
    val userEvent = UserEvent(context, json)
}
