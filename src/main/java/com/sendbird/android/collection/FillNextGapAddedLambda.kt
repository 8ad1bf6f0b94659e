/*
 * When invoked, reports the captured messages to the collection as added with the MESSAGE_FILL
 * source, and ignores its argument.
 */
package com.sendbird.android.collection

import com.sendbird.android.message.BaseMessage

internal class FillNextGapAddedLambda(
    private val collection: BaseMessageCollection,
    private val localExcludedMessages: List<BaseMessage>,
) : (BaseMessageCollection) -> Unit {
    override fun invoke(it: BaseMessageCollection) {
        collection.notifyMessagesAdded(CollectionEventSource.MESSAGE_FILL, localExcludedMessages)
    }
}
