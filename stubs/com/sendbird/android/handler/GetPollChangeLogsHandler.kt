// Stand-in for the Sendbird chat SDK's GetPollChangeLogsHandler (not served by any registry): callback with updated polls and deleted poll ids since a point or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.poll.Poll

fun interface GetPollChangeLogsHandler {
    fun onResult(updatedPolls: List<Poll>?, deletedPollIds: List<String>?, hasMore: Boolean, token: String?, e: SendbirdException?)
}
