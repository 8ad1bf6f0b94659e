/*
 * Sealed result type where success and failure each carry a single message, with failure adding
 * its SendbirdException, while pending carries a list of messages.
 */
package app.sync.result

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.message.BaseMessage

public sealed class BatchMessageResult {
    public data class EachSuccess(val message: BaseMessage) : BatchMessageResult()
    public data class EachFailure(val failedMessage: BaseMessage, val e: SendbirdException) : BatchMessageResult()
    public data class Pending(val messages: List<BaseMessage>) : BatchMessageResult()
}
