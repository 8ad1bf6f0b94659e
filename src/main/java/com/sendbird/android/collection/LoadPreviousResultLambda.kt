/*
 * Delivers the result of a previous-page load in the same way as a next-page load. The error goes
 * to the handler, and a success marks the collection initialized, then passes the messages, then
 * reports any messages that became sent.
 */
package com.sendbird.android.collection

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.LoadNextHandler
import java.util.concurrent.atomic.AtomicReference

internal class LoadPreviousResultLambda(
    private val errorRef: AtomicReference<SendbirdException?>,
    private val collection: BaseMessageCollection,
    private val handler: LoadNextHandler?,
    private val loadResult: AtomicReference<MessageLoadResult>,
) : (BaseMessageCollection) -> Unit {
    override fun invoke(it: BaseMessageCollection) {
        errorRef.get().let {
            if (it != null) {
                // The error path skips markInitialized, so a failed load leaves the collection as
                // it was.
                handler?.onResult(null, it)
            } else {
                collection.markInitialized()
                handler?.onResult(loadResult.get().messages, null)

                // An empty list of messages upserted to sent produces no update notice.
                loadResult.get().upsertedToSentMessages.takeIf { it.isNotEmpty() }?.also {
                    collection.notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, it)
                }
            }
        }
    }
}
