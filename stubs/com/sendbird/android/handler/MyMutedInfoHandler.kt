// Stand-in for the Sendbird chat SDK's MyMutedInfoHandler (not served by any registry): callback with the current user's mute state in a channel or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException

fun interface MyMutedInfoHandler {
    fun onResult(isMuted: Boolean, description: String?, startAt: Long, endAt: Long, remainingDuration: Long, e: SendbirdException?)
}
