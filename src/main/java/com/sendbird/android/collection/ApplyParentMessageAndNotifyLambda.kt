/*
 * Turns a call on a message collection into one fixed notice: it reports the captured child
 * message as added, tagged as a pending message created locally.
 */
package com.sendbird.android.collection

import com.sendbird.android.message.BaseMessage

internal class ApplyParentMessageAndNotifyLambda(
    private val collection: BaseMessageCollection,
    private val childMessage: BaseMessage,
) : (BaseMessageCollection) -> Unit {
    override fun invoke(it: BaseMessageCollection) {
        collection.notifyMessagesAdded(
            CollectionEventSource.LOCAL_MESSAGE_PENDING_CREATED,
            listOf(childMessage),
        )
    }
}
