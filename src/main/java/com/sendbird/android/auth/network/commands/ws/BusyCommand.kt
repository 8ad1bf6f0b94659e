/*
 * Parses a BUSY frame into a retry delay, an optional reason code and a message. copy rebuilds a
 * command by writing the fields back into JSON text through the private constructor, so the new
 * instance is parsed again by ReceiveCommand. It also carries over the first retryAfter that a
 * copy replaced. toSendbirdException turns the fields into an exception whose details map holds
 * the delay, the message and, when present, the reason code.
 */
package com.sendbird.android.auth.network.commands.ws

import com.sendbird.android.auth.internal.utils.Seconds
import com.sendbird.android.auth.internal.utils.getIntOrNull
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.auth.network.commands.CommandType
import com.sendbird.android.exception.SendbirdException

internal class BusyCommand(payload: String) : ReceiveCommand(CommandType.BUSY, payload) {

    val errorCode = ERROR_CODE_BUSY
    /**
     * A frame without retry_after gives a delay of zero seconds.
     */
    val retryAfter = Seconds(json.getLongOrDefault(RETRY_AFTER, 0L))
    private val reasonCode = json.getIntOrNull(REASON_CODE)
    private val reasonMessage = json.getStringOrDefault(MESSAGE, "")

    private var originalRetryAfter: Seconds? = null

    /**
     * A missing reason code prints as "null", so a message "busy" with no code shows as
     * "busy(null)".
     */
    fun getDisplayMessage(): String = "$reasonMessage($reasonCode)"

    /**
     * This sets originalRetryAfter on the source object as well as on the copy. For example, with
     * a received delay of 10 s, copy(retryAfter = Seconds(30)) records 10 on both objects. A later
     * copy to 60 keeps 10 because the field is already set.
     */
    internal fun copy(
        errorCode: Int = this.errorCode,
        retryAfter: Seconds = this.retryAfter,
        reasonCode: Int? = this.reasonCode,
        reasonMessage: String = this.reasonMessage
    ): BusyCommand {
        // Keep the first retryAfter received before it was overridden by a copy.
        if (originalRetryAfter == null && retryAfter != this.retryAfter) {
            originalRetryAfter = this.retryAfter
        }
        val busyCommand = BusyCommand(errorCode, retryAfter, reasonCode, reasonMessage)
        busyCommand.originalRetryAfter = originalRetryAfter
        return busyCommand
    }

    /**
     * The retryAfter argument changes only the "retry_after" detail, and the exception still uses
     * this command's message and code.
     */
    fun toSendbirdException(retryAfter: Seconds = this.retryAfter): SendbirdException {
        return SendbirdException(
            reasonMessage,
            errorCode,
            mutableMapOf<String, Any>(
                "retry_after" to retryAfter.seconds,
                MESSAGE to reasonMessage
            ).apply {
                if (reasonCode != null) {
                    put(REASON_CODE, reasonCode)
                }
            }.toMap()
        )
    }

    override fun toString(): String {
        return "BusyCommand(errorCode=$errorCode, retryAfter=$retryAfter, reasonCode=$reasonCode, reasonMessage=$reasonMessage, originalRetryAfter=$originalRetryAfter)"
    }

    /**
     * The reason_code key is written only when a code exists, so a rebuilt command parses it back
     * as null, just as the original did.
     */
    private constructor(
        errorCode: Int,
        retryAfter: Seconds,
        reasonCode: Int?,
        reasonMessage: String
    ) : this(
        if (reasonCode != null) {
            """{
            "$CODE": $errorCode,
            "$RETRY_AFTER": ${retryAfter.seconds},
            "$REASON_CODE": $reasonCode,
            "$MESSAGE": "$reasonMessage"
        }""".trimIndent()
        } else {
            """{
            "$CODE": $errorCode,
            "$RETRY_AFTER": ${retryAfter.seconds},
            "$MESSAGE": "$reasonMessage"
        }""".trimIndent()
        }
    )

    companion object {
        private const val RETRY_AFTER = "retry_after"
        private const val CODE = "code"
        private const val REASON_CODE = "reason_code"
        private const val MESSAGE = "message"

        private const val ERROR_CODE_BUSY = 800221
    }
}
