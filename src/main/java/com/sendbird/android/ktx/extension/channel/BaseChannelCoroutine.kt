package com.sendbird.android.ktx.extension.channel

import app.sync.result.BatchMessageResult
import app.sync.result.BatchSendResult
import app.sync.result.MessageChangeLogsResult
import app.sync.result.MessageSendResult
import app.sync.result.MyMutedInfoResult
import app.sync.result.PollChangeLogsResult
import app.sync.result.SendState
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.ReportCategory
import com.sendbird.android.channel.ReportCategoryInfo
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.ktx.continueFromCompletionHandler
import com.sendbird.android.ktx.ApiResult
import com.sendbird.android.ktx.trySendAndClose
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.FileMessage
import com.sendbird.android.message.MessageMetaArray
import com.sendbird.android.message.UserMessage
import com.sendbird.android.message.ReactionEvent
import com.sendbird.android.params.FileMessageCreateParams
import com.sendbird.android.params.FileMessageUpdateParams
import com.sendbird.android.params.MessageChangeLogsParams
import com.sendbird.android.params.UserMessageCreateParams
import com.sendbird.android.params.UserMessageUpdateParams
import com.sendbird.android.params.PollUpdateParams
import com.sendbird.android.params.MessageListParams
import com.sendbird.android.poll.Poll
import com.sendbird.android.poll.PollVoteEvent
import com.sendbird.android.user.User
import java.io.File
import errors.unknownError
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * await functions
 *
 * [BaseChannel.report]
 *
 * @param category [ReportCategory]
 * @param description A description of report
 *
 * @throws SendbirdException
 */
@Deprecated(message = "")
suspend fun BaseChannel.awaitReport(
    category: ReportCategory,
    description: String?
): Unit = suspendCoroutine {
    // suspendCoroutine is not cancellable. The caller stays suspended until report invokes the
    // handler, even after its job is cancelled. The handler must complete the continuation exactly
    // once, because a second resume throws IllegalStateException.
    report(category, description, it.continueFromCompletionHandler())
}

/**
 * await functions
 *
 * [BaseChannel.reportMessage]
 *
 * @param message The message to report.
 * @param category [ReportCategory]
 * @param description A description of report
 *
 * @throws SendbirdException
 */
@Deprecated(message = "")
suspend fun BaseChannel.awaitReportMessage(
    message: BaseMessage,
    category: ReportCategory,
    description: String?
): Unit = suspendCoroutine {
    // This is the same bridge as awaitReport. reportMessage receives the message to report, and the caller
    // waits for reportMessage's handler even if cancelled.
    reportMessage(message, category, description, it.continueFromCompletionHandler())
}

/**
 * await functions
 *
 * [BaseChannel.reportUser]
 *
 * @param user The user to report in a channel.
 * @param category [ReportCategory]
 * @param description A description of report
 *
 * @throws SendbirdException
 */
@Deprecated(message = "")
suspend fun BaseChannel.awaitReportUser(
    user: User,
    category: ReportCategory,
    description: String?
): Unit = suspendCoroutine {
    // This is the same bridge as awaitReport, with reportUser receiving the user to report.
    reportUser(user, category, description, it.continueFromCompletionHandler())
}

/**
 * The default WARNING level keeps this callable. The IDE can rewrite calls with ReplaceWith, and
 * the second string is the import it adds.
 */
@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "resendMessageFlow(message)",
        "com.sendbird.android.ktx.extension.channel.resendMessageFlow"
    )
)
/**
 * The UserMessage overload only forwards, so it shares resendMessageFlow's behaviour. The
 * FileMessage overload further down has its own body.
 */
fun BaseChannel.resendMessage(message: UserMessage): Flow<MessageSendResult> =
    resendMessageFlow(message)

/**
 * This has the same shape as sendUserMessageFlow. resendMessage starts the resend and returns a message at
 * once, and the handler reports the end result later. Each collection starts another resend.
 */
fun BaseChannel.resendMessageFlow(userMessage: UserMessage): Flow<MessageSendResult> = callbackFlow {
    val resendMessage = resendMessage(userMessage) { message, e ->
        when {
            // The handler has three outcomes. With no error and a message, it emits Success. With
            // an error and a message, it emits Failure. With no message, the flow fails with e, or
            // with unknownError() when both values are null. For example, a handler call of (null,
            // null) ends collection with unknownError(), never with an empty completion.
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            // Failure carries the message object together with the error, so the collector still
            // holds the message that did not go through. Only a null message turns the outcome
            // into a thrown exception.
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // The Pending value wraps what resendMessage returned, without a null check. Compare the file-message
    // variants, which skip Pending when their call returns null.
    trySend(MessageSendResult.Pending(resendMessage))
    // callbackFlow requires the block to suspend here. If the block returned while the channel was
    // still open, callbackFlow would throw IllegalStateException. The producer stays alive until a
    // handler branch closes the channel or the collector cancels. No cleanup block is passed, so
    // cancelling the collector does not reach sendUserMessage. A later handler call then lands on a closed
    // channel, where sends report failure instead of throwing.
    awaitClose()
}

@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "sendUserMessageFlow(message)",
        "com.sendbird.android.ktx.extension.channel.sendUserMessageFlow"
    )
)
/**
 * This forwards to sendUserMessageFlow. Collecting the result sends the text, so calling this
 * without collecting sends nothing.
 */
fun BaseChannel.sendUserMessage(message: String): Flow<MessageSendResult> = sendUserMessageFlow(message)

/**
 * The returned Flow is cold. Every collect runs this block again and calls sendUserMessage again, so collecting
 * the same Flow twice sends the text twice. Collect it once, or share it when several collectors
 * need the events.
 */
fun BaseChannel.sendUserMessageFlow(message: String): Flow<MessageSendResult> = callbackFlow {
    val pendingMessage = sendUserMessage(message) { userMessage, e ->
        when {
            e == null && userMessage != null -> trySendAndClose(MessageSendResult.Success(userMessage))
            e != null && userMessage != null -> trySendAndClose(MessageSendResult.Failure(userMessage, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // Emits the message that sendUserMessage returned right away, ahead of the handler's terminal value.
    // trySend does not suspend. callbackFlow's default buffer holds 64 elements, so this Pending
    // and the one terminal value fit without waiting for the collector.
    trySend(MessageSendResult.Pending(pendingMessage))
    awaitClose()
}

@Deprecated(
    message = "Use resendMessageFlow instead",
    replaceWith = ReplaceWith(
        "resendMessageFlow(fileMessage)",
        "com.sendbird.android.ktx.extension.channel.resendMessageFlow"
    )
)
/**
 * This one does not delegate, because its replacement takes no File and calls resendMessage instead of resendMessage.
 * Here the file may be null, and both the message and the file are passed to resendMessage.
 */
fun BaseChannel.resendMessage(fileMessage: FileMessage, file: File?): Flow<MessageSendResult> = callbackFlow {
    val resendMessage = resendMessage(fileMessage, file) { message: FileMessage?, e: SendbirdException? ->
        when {
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // resendMessage may return null. In that case no Pending is emitted, and the collector sees only Success,
    // Failure, or the closing exception.
    resendMessage?.run { trySend(MessageSendResult.Pending(this)) }
    awaitClose()
}

/**
 * Same outcome mapping as the deprecated overload, but without a File. resendMessage works from the
 * FileMessage alone.
 */
fun BaseChannel.resendMessageFlow(fileMessage: FileMessage): Flow<MessageSendResult> = callbackFlow {
    val resendMessage = resendMessage(fileMessage) { message: FileMessage?, e: SendbirdException? ->
        when {
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // Pending is emitted only when resendMessage returned a message. Otherwise the first value the collector
    // sees is terminal.
    resendMessage?.let { trySend(MessageSendResult.Pending(it)) }
    awaitClose()
}

@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "sendUserMessageFlow(params)",
        "com.sendbird.android.ktx.extension.channel.sendUserMessageFlow"
    )
)
/**
 * This forwards to the params overload of sendUserMessageFlow and shares its cold behaviour: one
 * send per collection.
 */
fun BaseChannel.sendUserMessage(params: UserMessageCreateParams): Flow<MessageSendResult> =
    sendUserMessageFlow(params)

/**
 * sendUserMessage takes the full create params. The outcome mapping matches the String overload: Success,
 * Failure with the message kept, or an exception when no message comes back.
 */
fun BaseChannel.sendUserMessageFlow(params: UserMessageCreateParams): Flow<MessageSendResult> = callbackFlow {
    val message = sendUserMessage(params) { message, e ->
        when {
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // The Pending value wraps sendUserMessage's return value directly, without the null check used by the file
    // variants.
    trySend(MessageSendResult.Pending(message))
    // The flow waits here until the handler's branch closes it or the collector cancels.
    awaitClose()
}

suspend fun BaseChannel.awaitReport(
    category: ReportCategoryInfo,
    description: String?
): Unit = suspendCoroutine {
    // This overload takes ReportCategoryInfo instead of ReportCategory and calls report rather than report. Unlike the
    // ReportCategory variant, it is not deprecated. It keeps the same rule: the caller waits,
    // uncancellably, until the handler fires once.
    report(category, description, it.continueFromCompletionHandler())
}

suspend fun BaseChannel.awaitReportMessage(
    message: BaseMessage,
    category: ReportCategoryInfo,
    description: String?
): Unit = suspendCoroutine {
    // This is the ReportCategoryInfo counterpart of the deprecated awaitReportMessage and calls reportMessage instead of
    // reportMessage.
    reportMessage(message, category, description, it.continueFromCompletionHandler())
}

suspend fun BaseChannel.awaitReportUser(
    user: User,
    category: ReportCategoryInfo,
    description: String?
): Unit = suspendCoroutine {
    // This is the ReportCategoryInfo counterpart of the deprecated awaitReportUser and calls reportUser instead of reportUser.
    reportUser(user, category, description, it.continueFromCompletionHandler())
}

// region [Report deprecated await extension]
@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitReport() instead",
    replaceWith = ReplaceWith(
        "awaitReport(category, description)",
        "com.sendbird.android.ktx.extension.channel.awaitReport"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * DeprecationLevel.HIDDEN removes this name from source resolution but keeps it in the binary, so
 * code already compiled against it still links. It forwards to the ReportCategory awaitReport,
 * which is itself deprecated.
 */
suspend inline fun BaseChannel.report(category: ReportCategory, description: String?) =
    awaitReport(category, description)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitReportMessage() instead",
    replaceWith = ReplaceWith(
        "awaitReportMessage(message, category, description)",
        "com.sendbird.android.ktx.extension.channel.awaitReportMessage"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder to the ReportCategory awaitReportMessage. New source cannot call it.
 */
suspend inline fun BaseChannel.reportMessage(message: BaseMessage, category: ReportCategory, description: String?) =
    awaitReportMessage(message, category, description)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitReportUser() instead",
    replaceWith = ReplaceWith(
        "awaitReportUser(user, category, description)",
        "com.sendbird.android.ktx.extension.channel.awaitReportUser"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder to the ReportCategory awaitReportUser.
 */
suspend inline fun BaseChannel.reportUser(user: User, category: ReportCategory, description: String?) =
    awaitReportUser(user, category, description)
// endregion

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitClosePoll() instead",
    replaceWith = ReplaceWith(
        "awaitClosePoll(pollId)",
        "com.sendbird.android.ktx.extension.channel.awaitClosePoll"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * The hidden extension takes no callback. The call with a trailing lambda inside awaitClosePoll
 * therefore cannot resolve to it and goes to the channel's own closePoll. Keep that difference in
 * parameters if this wrapper is changed.
 */
suspend inline fun BaseChannel.closePoll(pollId: Long): Poll =
    awaitClosePoll(pollId)

// region [Copy message]
@Deprecated(
    message = "Renamed to align with modern naming",
    replaceWith = ReplaceWith(
        "copyFileMessageFlow(targetChannel, fileMessage)",
        "com.sendbird.android.ktx.extension.channel.copyFileMessageFlow"
    )
)
fun BaseChannel.copyFileMessage(targetChannel: BaseChannel, fileMessage: FileMessage): Flow<MessageSendResult> =
    copyFileMessageFlow(targetChannel, fileMessage)

/**
 * copyFileMessage is called on the receiver, with targetChannel passed through. The outcome mapping is the same
 * as for sending: Success, Failure with the message, or an exception.
 */
fun BaseChannel.copyFileMessageFlow(targetChannel: BaseChannel, fileMessage: FileMessage): Flow<MessageSendResult> = callbackFlow {
    val copyMessage = copyFileMessage(targetChannel, fileMessage) { message: FileMessage?, e: SendbirdException? ->
        when {
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // Pending is emitted only if copyFileMessage returned a message. Otherwise the collector's first value is
    // terminal.
    copyMessage?.let { trySend(MessageSendResult.Pending(it)) }
    awaitClose()
}

@Deprecated(
    message = "Renamed to align with modern naming",
    replaceWith = ReplaceWith(
        "copyUserMessageFlow(targetChannel, userMessage)",
        "com.sendbird.android.ktx.extension.channel.copyUserMessageFlow"
    )
)
fun BaseChannel.copyUserMessage(targetChannel: BaseChannel, userMessage: UserMessage): Flow<MessageSendResult> =
    copyUserMessageFlow(targetChannel, userMessage)

/**
 * This is the UserMessage counterpart of copyFileMessageFlow, calling copyUserMessage with the same
 * target-channel argument order.
 */
fun BaseChannel.copyUserMessageFlow(targetChannel: BaseChannel, userMessage: UserMessage): Flow<MessageSendResult> = callbackFlow {
    val copyMessage = copyUserMessage(targetChannel, userMessage) { message, e ->
        when {
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // Pending is skipped when copyUserMessage returns null.
    copyMessage?.let { trySend(MessageSendResult.Pending(it)) }
    awaitClose()
}
// endregion

// region [Add message metaarray values]
@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitAddMessageMetaArrayValues() instead",
    replaceWith = ReplaceWith(
        "awaitAddMessageMetaArrayValues(message, metaArrays)",
        "com.sendbird.android.ktx.extension.channel.awaitAddMessageMetaArrayValues()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder. The replacement resolves to awaitAddMessageMetaArrayValues.
 */
suspend inline fun BaseChannel.addMessageMetaArrayValues(message: BaseMessage, metaArrays: List<MessageMetaArray>) =
    awaitAddMessageMetaArrayValues(message, metaArrays)
// endregion

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitAddOperators() instead",
    replaceWith = ReplaceWith(
        "awaitAddOperators(operatorIds)",
        "com.sendbird.android.ktx.extension.channel.awaitAddOperators()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.addOperators(operatorIds: Collection<String>) =
    awaitAddOperators(operatorIds)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitAddPollOption() instead",
    replaceWith = ReplaceWith(
        "awaitAddPollOption(pollId, text)",
        "com.sendbird.android.ktx.extension.channel.awaitAddPollOption()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.addPollOption(pollId: Long, text: String) =
    awaitAddPollOption(pollId, text)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitAddReaction() instead",
    replaceWith = ReplaceWith(
        "awaitAddReaction(message, key)",
        "com.sendbird.android.ktx.extension.channel.awaitAddReaction()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.addReaction(message: BaseMessage, key: String) =
    awaitAddReaction(message, key)

/**
 * await functions
 *
 * [BaseChannel.closePoll]
 *
 * @param pollId The unique ID of the poll.
 */
suspend fun BaseChannel.awaitClosePoll(pollId: Long): Poll =
    suspendCoroutine { continuation ->
        closePoll(pollId) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Poll)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

// region [MessageMetaArrays]
/**
 * await functions
 *
 * [BaseChannel.addMessageMetaArrayValues]
 *
 * Adds values to the existing key in a message's meta array data.
 *
 * @param message The target message of the adding user-defined values.
 * @param metaArrays A list of {@link MessageMetaArray}.
 *
 * @return [BaseMessage] object that is updated with the value to be added of the user-defined value list data
 *
 * @see createMessageMetaArrayKeys
 * @see deleteMessageMetaArrayKeys
 * @see addMessageMetaArrayValues
 * @see removeMessageMetaArrayValues
 */
suspend fun BaseChannel.awaitAddMessageMetaArrayValues(message: BaseMessage, metaArrays: List<MessageMetaArray>): BaseMessage =
    suspendCoroutine { continuation ->
        addMessageMetaArrayValues(message, metaArrays) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as BaseMessage)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
// endregion

/**
 * await functions
 *
 * [BaseChannel.addOperators]
 *
 * Adds operators to the channel.
 *
 * @param operatorIds The list of user IDs to register as operator
 */
suspend fun BaseChannel.awaitAddOperators(operatorIds: Collection<String>) =
    suspendCoroutine<Unit> {
        // The caller resumes with Unit, or with the exception delivered to addOperators's handler. Like the
        // other suspendCoroutine bridges, it cannot be cancelled while waiting.
        addOperators(operatorIds, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.addPollOption]
 *
 * Adds an option to a specific poll.
 *
 * @param pollId The unique ID of the poll.
 * @param text The text for the new option.
 */
suspend fun BaseChannel.awaitAddPollOption(pollId: Long, text: String): Poll =
    suspendCoroutine { continuation ->
        addPollOption(pollId, text) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Poll)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.addReaction]
 *
 * Adds a reaction to a message.
 *
 * @param message [BaseMessage] object to attach the reaction.
 * @param key reaction key.
 */
suspend fun BaseChannel.awaitAddReaction(message: BaseMessage, key: String): ReactionEvent =
    suspendCoroutine { continuation ->
        addReaction(message, key) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as ReactionEvent)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitCreateMessageMetaArrayKeys() instead",
    replaceWith = ReplaceWith(
        "awaitCreateMessageMetaArrayKeys(message, keys)",
        "com.sendbird.android.ktx.extension.channel.awaitCreateMessageMetaArrayKeys()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder to awaitCreateMessageMetaArrayKeys.
 */
suspend inline fun BaseChannel.createMessageMetaArrayKeys(message: BaseMessage, keys: List<String>) =
    awaitCreateMessageMetaArrayKeys(message, keys)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitCreateMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitCreateMetaCounters(metaCounterMap)",
        "com.sendbird.android.ktx.extension.channel.awaitCreateMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.createMetaCounters(metaCounterMap: Map<String, Int>) =
    awaitCreateMetaCounters(metaCounterMap)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitCreateMetaData() instead",
    replaceWith = ReplaceWith(
        "awaitCreateMetaData(metaDataMap)",
        "com.sendbird.android.ktx.extension.channel.awaitCreateMetaData()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder. The map is passed to awaitCreateMetaData as is.
 */
suspend inline fun BaseChannel.createMetaData(metaDataMap: Map<String, String>) =
    awaitCreateMetaData(metaDataMap)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDecreaseMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitDecreaseMetaCounters(metaCounterMap)",
        "com.sendbird.android.ktx.extension.channel.awaitDecreaseMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.decreaseMetaCounters(metaCounterMap: Map<String, Int>) =
    awaitDecreaseMetaCounters(metaCounterMap)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteAllMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteAllMetaCounters()",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteAllMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteAllMetaCounters() =
    awaitDeleteAllMetaCounters()

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteAllMetaData() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteAllMetaData()",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteAllMetaData()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteAllMetaData() =
    awaitDeleteAllMetaData()

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteMessage() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteMessage(messageId)",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteMessage()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteMessage(messageId: Long) =
    awaitDeleteMessage(messageId)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteMessageMetaArrayKeys() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteMessageMetaArrayKeys(message, keys)",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteMessageMetaArrayKeys()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteMessageMetaArrayKeys(message: BaseMessage, keys: List<String>) =
    awaitDeleteMessageMetaArrayKeys(message, keys)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteMetaCounter() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteMetaCounter(key)",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteMetaCounter()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteMetaCounter(key: String) =
    awaitDeleteMetaCounter(key)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteMetaData() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteMetaData(key)",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteMetaData()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteMetaData(key: String) =
    awaitDeleteMetaData(key)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeletePoll() instead",
    replaceWith = ReplaceWith(
        "awaitDeletePoll(pollId)",
        "com.sendbird.android.ktx.extension.channel.awaitDeletePoll()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deletePoll(pollId: Long) =
    awaitDeletePoll(pollId)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeletePollOption() instead",
    replaceWith = ReplaceWith(
        "awaitDeletePollOption(pollId, optionId)",
        "com.sendbird.android.ktx.extension.channel.awaitDeletePollOption()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deletePollOption(pollId: Long, optionId: Long) =
    awaitDeletePollOption(pollId, optionId)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitDeleteReaction() instead",
    replaceWith = ReplaceWith(
        "awaitDeleteReaction(message, key)",
        "com.sendbird.android.ktx.extension.channel.awaitDeleteReaction()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.deleteReaction(message: BaseMessage, key: String) =
    awaitDeleteReaction(message, key)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetAllMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitGetAllMetaCounters()",
        "com.sendbird.android.ktx.extension.channel.awaitGetAllMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.getAllMetaCounters() =
    awaitGetAllMetaCounters()

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetAllMetaData() instead",
    replaceWith = ReplaceWith(
        "awaitGetAllMetaData()",
        "com.sendbird.android.ktx.extension.channel.awaitGetAllMetaData()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.getAllMetaData() =
    awaitGetAllMetaData()

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMessagesByTimestamp() instead",
    replaceWith = ReplaceWith(
        "awaitGetMessagesByTimestamp(timestamp, params)",
        "com.sendbird.android.ktx.extension.channel.awaitGetMessagesByTimestamp()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder. The MessageListParams params are passed through unchanged.
 */
suspend inline fun BaseChannel.getMessagesByTimestamp(timestamp: Long, params: MessageListParams) =
    awaitGetMessagesByTimestamp(timestamp, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMessagesByMessageId() instead",
    replaceWith = ReplaceWith(
        "awaitGetMessagesByMessageId(messageId, params)",
        "com.sendbird.android.ktx.extension.channel.awaitGetMessagesByMessageId()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder to awaitGetMessagesByMessageId.
 */
suspend inline fun BaseChannel.getMessagesByMessageId(messageId: Long, params: MessageListParams) =
    awaitGetMessagesByMessageId(messageId, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMessageChangeLogsSinceTimestamp() instead",
    replaceWith = ReplaceWith(
        "awaitGetMessageChangeLogsSinceTimestamp(timestamp, params)",
        "com.sendbird.android.ktx.extension.channel.awaitGetMessageChangeLogsSinceTimestamp"),
    level = DeprecationLevel.HIDDEN
)
/**
 * The default argument is evaluated on each call, so every call without params gets a fresh
 * MessageChangeLogsParams and no instance is shared between calls.
 */
suspend inline fun BaseChannel.getMessageChangeLogsSinceTimestamp(
    timestamp: Long,
    params: MessageChangeLogsParams = MessageChangeLogsParams()
) = awaitGetMessageChangeLogsSinceTimestamp(timestamp, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMessageChangeLogsSinceToken() instead",
    replaceWith = ReplaceWith(
        "awaitGetMessageChangeLogsSinceToken(token, params)",
        "com.sendbird.android.ktx.extension.channel.awaitGetMessageChangeLogsSinceToken"),
    level = DeprecationLevel.HIDDEN
)
/**
 * As above, each call that omits params gets its own MessageChangeLogsParams.
 */
suspend inline fun BaseChannel.getMessageChangeLogsSinceToken(
    token: String,
    params: MessageChangeLogsParams = MessageChangeLogsParams()
) = awaitGetMessageChangeLogsSinceToken(token, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitGetMetaCounters(keys)",
        "com.sendbird.android.ktx.extension.channel.awaitGetMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.getMetaCounters(keys: Collection<String>) =
    awaitGetMetaCounters(keys)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMetaData() instead",
    replaceWith = ReplaceWith(
        "awaitGetMetaData(keys)",
        "com.sendbird.android.ktx.extension.channel.awaitGetMetaData()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.getMetaData(keys: Collection<String>) =
    awaitGetMetaData(keys)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetMyMutedInfo() instead",
    replaceWith = ReplaceWith(
        "awaitGetMyMutedInfo()",
        "com.sendbird.android.ktx.extension.channel.awaitGetMyMutedInfo()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.getMyMutedInfo() =
    awaitGetMyMutedInfo()

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetPollChangeLogsSinceTimestamp() instead",
    replaceWith = ReplaceWith(
        "awaitGetPollChangeLogsSinceTimestamp(timestamp)",
        "com.sendbird.android.ktx.extension.channel.awaitGetPollChangeLogsSinceTimestamp"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder and has no params argument, unlike the message change-log wrappers.
 */
suspend inline fun BaseChannel.getPollChangeLogsSinceTimestamp(
    timestamp: Long
) = awaitGetPollChangeLogsSinceTimestamp(timestamp)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitGetPollChangeLogsSinceToken() instead",
    replaceWith = ReplaceWith(
        "awaitGetPollChangeLogsSinceToken(token)",
        "com.sendbird.android.ktx.extension.channel.awaitGetPollChangeLogsSinceToken"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder taking only the token.
 */
suspend inline fun BaseChannel.getPollChangeLogsSinceToken(
    token: String
) = awaitGetPollChangeLogsSinceToken(token)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitIncreaseMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitIncreaseMetaCounters(metaCounterMap)",
        "com.sendbird.android.ktx.extension.channel.awaitIncreaseMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.increaseMetaCounters(metaCounterMap: Map<String, Int>) =
    awaitIncreaseMetaCounters(metaCounterMap)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitRemoveAllOperators() instead",
    replaceWith = ReplaceWith(
        "awaitRemoveAllOperators()",
        "com.sendbird.android.ktx.extension.channel.awaitRemoveAllOperators()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.removeAllOperators() =
    awaitRemoveAllOperators()

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitRemoveMessageMetaArrayValues() instead",
    replaceWith = ReplaceWith(
        "awaitRemoveMessageMetaArrayValues(message, metaArrays)",
        "com.sendbird.android.ktx.extension.channel.awaitRemoveMessageMetaArrayValues()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder to awaitRemoveMessageMetaArrayValues.
 */
suspend inline fun BaseChannel.removeMessageMetaArrayValues(
    message: BaseMessage,
    metaArrays: List<MessageMetaArray>
) =
    awaitRemoveMessageMetaArrayValues(message, metaArrays)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitRemoveOperators() instead",
    replaceWith = ReplaceWith(
        "awaitRemoveOperators(operatorIds)",
        "com.sendbird.android.ktx.extension.channel.awaitRemoveOperators()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.removeOperators(operatorIds: Collection<String>) =
    awaitRemoveOperators(operatorIds)

// region [Resend message with progress]
@Deprecated(
    message = "Use resendMessageWithProgressFlow instead",
    replaceWith = ReplaceWith(
        "resendMessageWithProgressFlow(fileMessage)",
        "com.sendbird.android.ktx.extension.channel.resendMessageWithProgressFlow"
    )
)
/**
 * This has its own body rather than forwarding, because the replacement takes no File. Progress
 * and the terminal state are left to ResendProgressHandler, which receives this producer scope.
 * Nothing in this block closes the channel, so the flow ends only when that handler closes it or
 * the collector cancels.
 */
fun BaseChannel.resendMessageWithProgress(fileMessage: FileMessage, file: File?): Flow<SendState> = callbackFlow {
    val resendMessage = resendMessageWithProgress(fileMessage, file, ResendProgressHandler(this))
    // Pending is sent only when resendMessageWithProgress returned a message.
    resendMessage?.run { trySend(SendState.Pending(this)) }
    awaitClose()
}

/**
 * This works like the deprecated variant, without a File, calling resendMessageWithProgress. ResendProgressFlowHandler
 * owns every emission after Pending and the closing of the channel.
 */
fun BaseChannel.resendMessageWithProgressFlow(fileMessage: FileMessage): Flow<SendState> = callbackFlow {
    val resendMessage = resendMessageWithProgress(fileMessage, ResendProgressFlowHandler(this))
    // If resendMessageWithProgress returns null, the collector gets no Pending and only what the handler sends.
    resendMessage?.run { trySend(SendState.Pending(this)) }
    awaitClose()
}
// endregion

@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "sendFileMessageFlow(params)",
        "com.sendbird.android.ktx.extension.channel.sendFileMessageFlow"
    )
)
/**
 * This forwards to sendFileMessageFlow, and each collection sends the file again.
 */
fun BaseChannel.sendFileMessage(params: FileMessageCreateParams): Flow<MessageSendResult> =
    sendFileMessageFlow(params)

/**
 * sendFileMessage may return null, unlike sendUserMessage, whose return value is used without a check. The terminal mapping
 * is the same as for user messages.
 */
fun BaseChannel.sendFileMessageFlow(params: FileMessageCreateParams): Flow<MessageSendResult> = callbackFlow {
    val message = sendFileMessage(params) { message, e ->
        when {
            e == null && message != null -> trySendAndClose(MessageSendResult.Success(message))
            e != null && message != null -> trySendAndClose(MessageSendResult.Failure(message, e))
            else -> close(cause = e ?: unknownError())
        }
    }
    // Pending is emitted only when sendFileMessage returned a message.
    message?.run { trySend(MessageSendResult.Pending(this)) }
    awaitClose()
}

// region [FileMessage with on send file progress]
@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "sendFileMessageWithProgressFlow(params)",
        "com.sendbird.android.ktx.extension.channel.sendFileMessageWithProgressFlow"
    )
)
fun BaseChannel.sendFileMessageWithProgress(params: FileMessageCreateParams): Flow<SendState> =
    sendFileMessageWithProgressFlow(params)

/**
 * SendFileProgressFlowHandler receives this producer scope and is the only thing here that can end
 * the flow. This block itself never closes the channel.
 */
fun BaseChannel.sendFileMessageWithProgressFlow(params: FileMessageCreateParams): Flow<SendState> = callbackFlow {
    val message = sendFileMessageWithProgress(params, SendFileProgressFlowHandler(this))
    // If sendFileMessageWithProgress returns null, the first value comes from the progress handler rather than Pending.
    message?.run { trySend(SendState.Pending(this)) }
    awaitClose()
}
// endregion

// region [FileMessages]
/**
 * Sends a file message for each of the given params and emits [BatchMessageResult]s,
 * starting with [BatchMessageResult.BatchPending] for the pending messages.
 */
@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "sendFileMessagesFlow(paramsList)",
        "com.sendbird.android.ktx.extension.channel.sendFileMessagesFlow"
    )
)
fun BaseChannel.sendFileMessages(paramsList: List<FileMessageCreateParams>): Flow<BatchMessageResult> =
    sendFileMessagesFlow(paramsList)

/**
 * Sends a file message for each of the given params and emits [BatchMessageResult]s.
 */
fun BaseChannel.sendFileMessagesFlow(paramsList: List<FileMessageCreateParams>): Flow<BatchMessageResult> = callbackFlow {
    // sendFileMessages starts one send per params entry. Per-message results come later through
    // SendFileMessagesFlowHandler, which also has to close the channel for the flow to complete.
    val messages = sendFileMessages(paramsList, SendFileMessagesFlowHandler(this))
    // BatchPending is sent unconditionally with whatever sendFileMessages returned. For an empty paramsList,
    // that is a BatchPending of an empty list, and the flow then waits on the handler.
    trySend(BatchMessageResult.Pending(messages))
    awaitClose()
}
// endregion

// region [FileMessages with on send file progress]
/**
 * Sends a file message for each of the given params and emits [BatchSendResult]s,
 * starting with [BatchSendResult.PendingBatch] for the pending messages.
 */
@Deprecated(
    message = "Renamed to avoid ambiguous",
    replaceWith = ReplaceWith(
        "sendFileMessagesWithProgressFlow(paramsList)",
        "com.sendbird.android.ktx.extension.channel.sendFileMessagesWithProgressFlow"
    )
)
fun BaseChannel.sendFileMessagesWithProgress(paramsList: List<FileMessageCreateParams>): Flow<BatchSendResult> =
    sendFileMessagesWithProgressFlow(paramsList)

/**
 * Sends a file message for each of the given params and emits [BatchSendResult]s.
 */
fun BaseChannel.sendFileMessagesWithProgressFlow(paramsList: List<FileMessageCreateParams>): Flow<BatchSendResult> = callbackFlow {
    // This is the progress variant of the batch send. SendFileMessagesProgressFlowHandler emits
    // the per-file states and decides when the channel closes.
    val messages = sendFileMessagesWithProgress(paramsList, SendFileMessagesProgressFlowHandler(this))
    // PendingBatch is emitted with sendFileMessagesWithProgress's result as is, without a null or empty check.
    trySend(BatchSendResult.Pending(messages))
    awaitClose()
}
// endregion

/**
 * await functions
 *
 * [BaseChannel.translateUserMessage]
 *
 * @param message The message to be translated
 * @param languages A list of language codes used for translate target
 *
 * @return [UserMessage]
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitTranslateUserMessage(
    message: UserMessage,
    languages: List<String>
): UserMessage = suspendCoroutine { continuation ->
    translateUserMessage(
        message,
        languages
    ) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as UserMessage)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * This is a hidden forwarder kept only for compiled callers. Source code resolves
 * translateUserMessage to the channel's own method.
 */
@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitTranslateUserMessage() instead",
    replaceWith = ReplaceWith(
        "awaitTranslateUserMessage(message, languages)",
        "com.sendbird.android.ktx.extension.channel.awaitTranslateUserMessage()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.translateUserMessage(message: UserMessage, languages: List<String>) =
    awaitTranslateUserMessage(message, languages)

/**
 * await functions
 *
 * [BaseChannel.updateFileMessage]
 *
 * @param messageId The unique ID of the message to be updated.
 * @param params [FileMessageUpdateParams] The parameters to update the file message
 */
suspend fun BaseChannel.awaitUpdateFileMessage(
    messageId: Long,
    params: FileMessageUpdateParams
): FileMessage = suspendCoroutine { continuation ->
    updateFileMessage(messageId, params) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as FileMessage)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * This is a hidden forwarder to awaitUpdateFileMessage.
 */
@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitUpdateFileMessage() instead",
    replaceWith = ReplaceWith(
        "awaitUpdateFileMessage(messageId, params)",
        "com.sendbird.android.ktx.extension.channel.awaitUpdateFileMessage()"),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.updateFileMessage(messageId: Long, params: FileMessageUpdateParams) =
    awaitUpdateFileMessage(messageId, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitUpdateMetaCounters() instead",
    replaceWith = ReplaceWith(
        "awaitUpdateMetaCounters(counters)",
        "com.sendbird.android.ktx.extension.channel.awaitUpdateMetaCounters()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.updateMetaCounters(counters: Map<String, Int>) =
    awaitUpdateMetaCounters(counters)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitUpdateMetaData() instead",
    replaceWith = ReplaceWith(
        "awaitUpdateMetaData(data)",
        "com.sendbird.android.ktx.extension.channel.awaitUpdateMetaData()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.updateMetaData(data: Map<String, String>) =
    awaitUpdateMetaData(data)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitUpdatePoll() instead",
    replaceWith = ReplaceWith(
        "awaitUpdatePoll(pollId, params)",
        "com.sendbird.android.ktx.extension.channel.awaitUpdatePoll()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder. The PollUpdateParams are passed through unchanged.
 */
suspend inline fun BaseChannel.updatePoll(
    pollId: Long,
    params: PollUpdateParams
) = awaitUpdatePoll(pollId, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitUpdatePollOption() instead",
    replaceWith = ReplaceWith(
        "awaitUpdatePollOption(pollId, optionId, text)",
        "com.sendbird.android.ktx.extension.channel.awaitUpdatePollOption()"
    ),
    level = DeprecationLevel.HIDDEN
)
suspend inline fun BaseChannel.updatePollOption(
    pollId: Long,
    optionId: Long,
    text: String
) = awaitUpdatePollOption(pollId, optionId, text)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitUpdateUserMessage() instead",
    replaceWith = ReplaceWith(
        "awaitUpdateUserMessage(messageId, params)",
        "com.sendbird.android.ktx.extension.channel.awaitUpdateUserMessage()"
    )
)
/**
 * Unlike its neighbours, this wrapper is not HIDDEN. It still compiles, with a warning, and the
 * IDE offers the awaitUpdateUserMessage rewrite.
 */
suspend inline fun BaseChannel.updateUserMessage(messageId: Long, params: UserMessageUpdateParams) =
    awaitUpdateUserMessage(messageId, params)

@Deprecated(
    message = "avoid redundant use of await prefix, " +
        "use awaitVotePoll() instead",
    replaceWith = ReplaceWith(
        "awaitVotePoll(pollId, optionIds)",
        "com.sendbird.android.ktx.extension.channel.awaitVotePoll()"
    ),
    level = DeprecationLevel.HIDDEN
)
/**
 * This is a hidden forwarder, with the list of option ids passed to awaitVotePoll as is.
 */
suspend inline fun BaseChannel.votePoll(pollId: Long, optionIds: List<Long>) =
    awaitVotePoll(pollId, optionIds)

/**
 * await function
 * [BaseChannel.createMessageMetaArrayKeys]
 */
suspend fun BaseChannel.awaitCreateMessageMetaArrayKeys(message: BaseMessage, keys: List<String>): BaseMessage =
    suspendCoroutine { continuation ->
        createMessageMetaArrayKeys(message, keys) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as BaseMessage)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.createMetaCounters]
 *
 * Saves the new meta counters of the channel.
 *
 * @param metaCounters The new meta counters of the channel.
 *
 * @return A [Map<String, Int>] instance.
 */
suspend fun BaseChannel.awaitCreateMetaCounters(metaCounters: Map<String, Int>): Map<String, Int> =
    suspendCoroutine { continuation ->
        createMetaCounters(
            metaCounters
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.createMetaData]
 *
 * Adds one or more new meta data of the channel.
 *
 * @param metaData The new meta data of a channel.
 *
 * @return A [Map<String, String>] instance.
 */
suspend fun BaseChannel.awaitCreateMetaData(metaData: Map<String, String>): Map<String, String> =
    suspendCoroutine { continuation ->
        createMetaData(
            metaData
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, String>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.decreaseMetaCounters]
 *
 * Decreases the user-defined meta counters of the channel by the specified values.
 *
 * @param metaCounters The meta counters to decrease.
 *
 * @return A [Map<String, Int>] instance.
 */
suspend fun BaseChannel.awaitDecreaseMetaCounters(metaCounters: Map<String, Int>): Map<String, Int> =
    suspendCoroutine { continuation ->
        decreaseMetaCounters(
            metaCounters
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.deleteAllMetaCounters]
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitDeleteAllMetaCounters() =
    suspendCoroutine<Unit> {
        // This is a Unit bridge: the caller stays suspended until deleteAllMetaCounters's handler fires once.
        deleteAllMetaCounters(it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deleteAllMetaData]
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitDeleteAllMetaData() =
    suspendCoroutine<Unit> {
        // This is the same single-resume bridge, over deleteAllMetaData.
        deleteAllMetaData(it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deleteMessage]
 *
 * @param messageId The unique ID of the message to delete.
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitDeleteMessage(messageId: Long) =
    suspendCoroutine<Unit> {
        // The messageId goes straight to deleteMessage. No check on its value is made here.
        deleteMessage(messageId, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deleteMessageMetaArrayKeys]
 *
 * Deletes the keys of a message's meta array data.
 *
 * @param message The target message whose keys of the meta array data are to be deleted.
 * @param keys A list of keys associated with user-defined values.
 *
 * @return [BaseMessage] object that is updated with the key to be deleted of the user-defined value list data
 *
 * @see createMessageMetaArrayKeys
 * @see deleteMessageMetaArrayKeys
 * @see addMessageMetaArrayValues
 * @see removeMessageMetaArrayValues
 */
suspend fun BaseChannel.awaitDeleteMessageMetaArrayKeys(message: BaseMessage, keys: List<String>): BaseMessage =
    suspendCoroutine { continuation ->
        deleteMessageMetaArrayKeys(message, keys) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as BaseMessage)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.deleteMetaCounter]
 *
 * Deletes any meta counters of the channel by keys.
 *
 * @param key The key of a meta counter pair to delete.
 */
suspend fun BaseChannel.awaitDeleteMetaCounter(key: String) =
    suspendCoroutine<Unit> {
        // Only one key is passed. To delete several counters, call this once per key.
        deleteMetaCounter(key, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deleteMetaData]
 *
 * Deletes any meta data of the channel by keys.
 *
 * @param key The key of a meta data pair to delete.
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitDeleteMetaData(key: String) =
    suspendCoroutine<Unit> {
        // Only one key is passed to deleteMetaData, and each call waits for its own handler.
        deleteMetaData(key, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deletePoll]
 *
 * @param pollId The unique ID of the poll.
 */
suspend fun BaseChannel.awaitDeletePoll(pollId: Long) =
    suspendCoroutine<Unit> {
        // This resumes with Unit once deletePoll's handler fires. An error arrives as the thrown
        // exception.
        deletePoll(pollId, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deletePollOption]
 *
 * @param pollId The unique ID of the poll.
 * @param optionId The ID of the option to delete.
 */
suspend fun BaseChannel.awaitDeletePollOption(pollId: Long, optionId: Long) =
    suspendCoroutine<Unit> {
        // Both ids are passed to deletePollOption as given, in order pollId then optionId.
        deletePollOption(pollId, optionId, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.deleteReaction]
 *
 * Deletes a reaction from a message.
 *
 * @param message [BaseMessage] object to delete the reaction.
 * @param key reaction key.
 */
suspend fun BaseChannel.awaitDeleteReaction(message: BaseMessage, key: String): ReactionEvent =
    suspendCoroutine { continuation ->
        deleteReaction(message, key) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as ReactionEvent)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.getAllMetaCounters]
 *
 * Gets all meta counters of the channel.
 *
 * @return A [Map<String, Int>] instance.
 */
suspend fun BaseChannel.awaitGetAllMetaCounters(): Map<String, Int> =
    suspendCoroutine { continuation ->
        getAllMetaCounters { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.getAllMetaData]
 *
 * Gets all meta data of the channel.
 *
 * @return A [Map<String, String>] instance.
 */
suspend fun BaseChannel.awaitGetAllMetaData(): Map<String, String> =
    suspendCoroutine { continuation ->
        getAllMetaData { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, String>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.getMessagesByTimestamp]
 *
 * Retrieves a list of messages from this channel, starting from the given timestamp.
 *
 * @param timestamp timestamp of message to begin loading from. Epoch value in milliseconds.
 * @param params A [MessageListParams] instance to use as a parameter to specify various options for import.
 */
suspend fun BaseChannel.awaitGetMessagesByTimestamp(
    timestamp: Long,
    params: MessageListParams
): List<BaseMessage> = suspendCoroutine { continuation ->
    getMessagesByTimestamp(timestamp, params) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as List<BaseMessage>)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 *
 * [BaseChannel.getMessagesByMessageId]
 *
 * Retrieves a list of messages from this channel, starting from the given message ID.
 *
 * @param messageId message ID used as base for loading.
 * @param params A [MessageListParams] instance to use as a parameter to specify various options for import.
 */
suspend fun BaseChannel.awaitGetMessagesByMessageId(
    messageId: Long,
    params: MessageListParams
): List<BaseMessage> = suspendCoroutine { continuation ->
    getMessagesByMessageId(messageId, params) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as List<BaseMessage>)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 * [BaseChannel.getMessageChangeLogsSinceTimestamp]
 */
suspend fun BaseChannel.awaitGetMessageChangeLogsSinceTimestamp(
    timestamp: Long,
    params: MessageChangeLogsParams = MessageChangeLogsParams()
): MessageChangeLogsResult = suspendCoroutine { continuation ->
    getMessageChangeLogsSinceTimestamp(timestamp, params) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as MessageChangeLogsResult)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 * [BaseChannel.getMessageChangeLogsSinceToken]
 */
suspend fun BaseChannel.awaitGetMessageChangeLogsSinceToken(
    token: String,
    params: MessageChangeLogsParams = MessageChangeLogsParams()
): MessageChangeLogsResult = suspendCoroutine { continuation ->
    getMessageChangeLogsSinceToken(token, params) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as MessageChangeLogsResult)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 *
 * [BaseChannel.getMetaCounters]
 *
 * Retrieves the meta counters of the channel by keys.
 *
 * @param keys A [Collection<String>] instance containing keys of a counter that needs to be searched.
 *
 * @return A [Map<String, Int>] instance.
 */
suspend fun BaseChannel.awaitGetMetaCounters(keys: Collection<String>): Map<String, Int> =
    suspendCoroutine { continuation ->
        getMetaCounters(keys) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.getMetaData]
 *
 * Retrieves the meta data of the channel by keys.
 *
 * @param keys A [Collection<String>] instance containing keys of a data that needs to be searched.
 *
 * @return A [Map<String, String>] instance.
 */
suspend fun BaseChannel.awaitGetMetaData(keys: Collection<String>): Map<String, String> =
    suspendCoroutine { continuation ->
        getMetaData(keys) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, String>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.getMyMutedInfo]
 *
 * Retrieves the mute information of the current user.
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitGetMyMutedInfo(): MyMutedInfoResult =
    suspendCoroutine { continuation ->
        getMyMutedInfo { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as MyMutedInfoResult)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 * [BaseChannel.getPollChangeLogsSinceTimestamp]
 */
suspend fun BaseChannel.awaitGetPollChangeLogsSinceTimestamp(
    timestamp: Long
): PollChangeLogsResult = suspendCoroutine { continuation ->
    getPollChangeLogsSinceTimestamp(timestamp) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as PollChangeLogsResult)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 * [BaseChannel.getPollChangeLogsSinceToken]
 */
suspend fun BaseChannel.awaitGetPollChangeLogsSinceToken(
    token: String
): PollChangeLogsResult = suspendCoroutine { continuation ->
    getPollChangeLogsSinceToken(token) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as PollChangeLogsResult)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 *
 * [BaseChannel.increaseMetaCounters]
 *
 * Increases the user-defined meta counters of the channel by the specified values.
 *
 * @param metaCounters The meta counters to increase.
 *
 * @return A [Map<String, Int>] instance.
 */
suspend fun BaseChannel.awaitIncreaseMetaCounters(metaCounters: Map<String, Int>): Map<String, Int> =
    suspendCoroutine { continuation ->
        increaseMetaCounters(
            metaCounters
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.pinMessage]
 *
 * @param messageId The unique ID of a message to pin in channel.
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitPinMessage(messageId: Long) =
    suspendCoroutine<Unit> {
        // The caller waits until pinMessage's handler fires. A second handler call would throw, because
        // the continuation is already resumed.
        pinMessage(messageId, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.removeAllOperators]
 *
 * Removes all the operators from the channel.
 */
suspend fun BaseChannel.awaitRemoveAllOperators() =
    suspendCoroutine<Unit> {
        // removeAllOperators takes no arguments, and the caller resumes when its handler fires.
        removeAllOperators(it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.removeMessageMetaArrayValues]
 *
 * Removes values in the existing key in a message's meta array data.
 *
 * @param message The target message of the removing user-defined values.
 * @param metaArrays A list of {@link MessageMetaArray}.
 *
 * @return [BaseMessage] object that is updated with the value to be removed of the user-defined value list data
 *
 * @see createMessageMetaArrayKeys
 * @see deleteMessageMetaArrayKeys
 * @see addMessageMetaArrayValues
 * @see removeMessageMetaArrayValues
 */
suspend fun BaseChannel.awaitRemoveMessageMetaArrayValues(message: BaseMessage, metaArrays: List<MessageMetaArray>): BaseMessage =
    suspendCoroutine { continuation ->
        removeMessageMetaArrayValues(message, metaArrays) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as BaseMessage)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.removeOperators]
 *
 * Removes the list of operators from the channel.
 *
 * @param operatorIds The list of user IDs to remove from the operator list.
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitRemoveOperators(operatorIds: Collection<String>) =
    suspendCoroutine<Unit> {
        // The collection is handed to removeOperators as given. An empty collection is not rejected here.
        removeOperators(operatorIds, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.unpinMessage]
 *
 * @param messageId The unique ID of the pinned message to unpin.
 *
 * @throws SendbirdException
 */
suspend fun BaseChannel.awaitUnpinMessage(messageId: Long) =
    suspendCoroutine<Unit> {
        // This is the counterpart to awaitPinMessage, with the same single-resume rule, over unpinMessage.
        unpinMessage(messageId, it.continueFromCompletionHandler())
    }

/**
 * await functions
 *
 * [BaseChannel.updateMetaCounters]
 *
 * @param metaCounters The meta counters to update.
 *
 * @return A [Map<String, Int>] instance.
 */
suspend fun BaseChannel.awaitUpdateMetaCounters(metaCounters: Map<String, Int>): Map<String, Int> =
    suspendCoroutine { continuation ->
        updateMetaCounters(
            metaCounters
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, Int>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.updateMetaData]
 *
 * @param metaData The meta data to update.
 *
 * @return A [Map<String, String>] instance.
 */
suspend fun BaseChannel.awaitUpdateMetaData(metaData: Map<String, String>): Map<String, String> =
    suspendCoroutine { continuation ->
        updateMetaData(
            metaData
        ) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Map<String, String>)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.updatePoll]
 *
 * @param pollId The unique ID of the poll.
 * @param params The parameters to update the poll.
 */
suspend fun BaseChannel.awaitUpdatePoll(pollId: Long, params: PollUpdateParams): Poll =
    suspendCoroutine { continuation ->
        updatePoll(pollId, params) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Poll)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.updatePollOption]
 *
 * @param pollId The unique ID of the poll.
 * @param optionId The ID of the option to update.
 * @param text The new text of the option.
 */
suspend fun BaseChannel.awaitUpdatePollOption(pollId: Long, optionId: Long, text: String): Poll =
    suspendCoroutine { continuation ->
        updatePollOption(pollId, optionId, text) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as Poll)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }

/**
 * await functions
 *
 * [BaseChannel.updateUserMessage]
 *
 * @param messageId The unique ID of the message to be updated.
 * @param params [UserMessageUpdateParams] The parameters to update the user message
 */
suspend fun BaseChannel.awaitUpdateUserMessage(
    messageId: Long,
    params: UserMessageUpdateParams
): UserMessage = suspendCoroutine { continuation ->
    updateUserMessage(messageId, params) { result ->
        when (result) {
            is ApiResult.Success -> continuation.resume(result.value as UserMessage)
            is ApiResult.Failure -> continuation.resumeWithException(result.exception)
        }
    }
}

/**
 * await functions
 *
 * [BaseChannel.votePoll]
 *
 * @param pollId The unique ID of the poll.
 * @param optionIds The IDs of the options to vote for.
 */
suspend fun BaseChannel.awaitVotePoll(pollId: Long, optionIds: List<Long>): PollVoteEvent =
    suspendCoroutine { continuation ->
        votePoll(pollId, optionIds) { result ->
            when (result) {
                is ApiResult.Success -> continuation.resume(result.value as PollVoteEvent)
                is ApiResult.Failure -> continuation.resumeWithException(result.exception)
            }
        }
    }
