/*
 * Sealed outcome of sending one message: success with the message, failure with the failed message
 * and its SendbirdException, or pending.
 */
package app.sync.result

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

public sealed class MessageSendResult {
    public data class Success(val message: BaseMessage) : MessageSendResult()
    public data class Failure(val failedMessage: BaseMessage, val e: SendbirdException) : MessageSendResult()
    public data class Pending(val message: BaseMessage) : MessageSendResult()
}
