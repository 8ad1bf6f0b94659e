// Stand-in for the Sendbird chat SDK's PollHandler (not served by any registry): callback with a poll or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.poll.Poll

fun interface PollHandler {
    fun onResult(poll: Poll?, e: SendbirdException?)
}
