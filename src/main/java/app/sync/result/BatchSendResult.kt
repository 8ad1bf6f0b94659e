/*
 * Sealed outcomes of sending a batch of Sendbird messages: the pending list, byte progress, and a
 * success or failure for each message.
 */
package app.sync.result

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

sealed class BatchSendResult {
    data class Pending(
        val messages: List<BaseMessage>
    ) : BatchSendResult()

    /**
     * Unlike SendState.Progress, this also carries reqId, which may be null.
     */
    data class Progress(
        val reqId: String?,
        val bytesSent: Int,
        val totalBytesSent: Int,
        val totalBytesToSend: Int
    ) : BatchSendResult()

    data class EachSuccess(
        val message: BaseMessage
    ) : BatchSendResult()

    data class EachFailure(
        val failedMessage: BaseMessage,
        val e: SendbirdException
    ) : BatchSendResult()
}
