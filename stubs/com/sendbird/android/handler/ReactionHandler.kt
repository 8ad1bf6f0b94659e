// Stand-in for the Sendbird chat SDK's ReactionHandler (not served by any registry): callback with a reaction event or the error.
package com.sendbird.android.handler

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.ReactionEvent

fun interface ReactionHandler {
    fun onResult(reactionEvent: ReactionEvent?, e: SendbirdException?)
}
