/*
 * When invoked, reports the captured messages to the collection as updated with the
 * EVENT_MESSAGE_SENT source, and ignores its argument.
 */
package com.sendbird.android.collection

import com.sendbird.android.message.BaseMessage

internal class FillPreviousGapUpdatedLambda(
    private val collection: BaseMessageCollection,
    private val upsertedToSentMessages: List<BaseMessage>,
) : (BaseMessageCollection) -> Unit {
    override fun invoke(it: BaseMessageCollection) {
        collection.notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, upsertedToSentMessages)
    }
}
