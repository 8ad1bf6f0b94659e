// Stand-in for the Sendbird chat SDK's OpenChannelCallbackHandler (not served by any registry): callback with an open channel or the error.
package com.sendbird.android.handler

import com.sendbird.android.channel.OpenChannel
import com.sendbird.android.exception.SendbirdException

fun interface OpenChannelCallbackHandler {
    fun onResult(channel: OpenChannel?, e: SendbirdException?)
}
