// Stand-in for the Sendbird chat SDK's GroupChannelCallbackHandler (not served by any registry): callback with a group channel or the error.
package com.sendbird.android.handler

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.exception.SendbirdException

fun interface GroupChannelCallbackHandler {
    fun onResult(channel: GroupChannel?, e: SendbirdException?)
}
