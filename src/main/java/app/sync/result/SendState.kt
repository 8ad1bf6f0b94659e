/*
 * Sealed states of sending one Sendbird message; they mirror BatchSendResult for a single message.
 */
package app.sync.result

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

sealed class SendState {
    data class Pending(
        val message: BaseMessage
    ) : SendState()

    /**
     * Holds only byte counts; unlike the batch Progress, there is no request id.
     */
    data class Progress(
        val bytesSent: Int,
        val totalBytesSent: Int,
        val totalBytesToSend: Int
    ) : SendState()

    data class Success(
        val message: BaseMessage
    ) : SendState()

    data class Failure(
        val failedMessage: BaseMessage,
        val e: SendbirdException
    ) : SendState()
}
