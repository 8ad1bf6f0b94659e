/*
 * Delivers the result of a next-page load from shared atomic references. An error goes straight to
 * the handler. A success marks the collection initialized, hands over the messages, then reports
 * any messages that became sent.
 */
package com.sendbird.android.collection

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.LoadNextHandler
import app.logging2.AppLogger
import java.util.concurrent.atomic.AtomicReference

internal class LoadNextResultLambda(
    private val errorRef: AtomicReference<SendbirdException?>,
    private val collection: BaseMessageCollection,
    private val handler: LoadNextHandler?,
    private val loadResult: AtomicReference<MessageLoadResult>,
) : (BaseMessageCollection) -> Unit {
    override fun invoke(it: BaseMessageCollection) {
        errorRef.get().let {
            // On error the handler gets null messages, and the collection is not marked
            // initialized.
            if (it != null) {
                handler?.onResult(null, it)
            } else {
                // The collection is marked initialized before the handler sees the messages. This
                // still happens when the handler is null.
                collection.markInitialized()
                handler?.onResult(loadResult.get().messages, null)

                // The SENT update is reported only when the list is non-empty and comes after the
                // handler result.
                loadResult.get().upsertedToSentMessages.takeIf { it.isNotEmpty() }?.also {
                    AppLogger.d("notify updated (SENT)")
                    collection.notifyMessagesUpdated(CollectionEventSource.EVENT_MESSAGE_SENT, it)
                }
            }
        }
    }
}
