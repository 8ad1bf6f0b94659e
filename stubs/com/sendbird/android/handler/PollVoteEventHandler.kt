// Stand-in for the Sendbird chat SDK's PollVoteEventHandler (not served by any registry): callback with a poll vote event or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.poll.PollVoteEvent

fun interface PollVoteEventHandler {
    fun onResult(pollVoteEvent: PollVoteEvent?, e: SendbirdException?)
}
