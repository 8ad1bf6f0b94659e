package com.sendbird.android.ktx.extension.channel

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.MetaCounterHandler
import com.sendbird.android.handler.MetaDataHandler
import com.sendbird.android.handler.UserMessageHandler
import com.sendbird.android.handler.BaseMessageHandler
import com.sendbird.android.handler.PollHandler
import com.sendbird.android.handler.BaseMessagesHandler
import com.sendbird.android.handler.PollVoteEventHandler
import com.sendbird.android.handler.ReactionHandler
import com.sendbird.android.handler.FileMessageHandler
import com.sendbird.android.ktx.ResultCallback
import com.sendbird.android.ktx.ApiResult
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.UserMessage
import com.sendbird.android.message.MessageMetaArray
import com.sendbird.android.params.FileMessageUpdateParams
import com.sendbird.android.params.UserMessageUpdateParams
import com.sendbird.android.params.PollUpdateParams
import com.sendbird.android.params.MessageChangeLogsParams
import com.sendbird.android.params.MessageListParams
import errors.unknownError
import app.sync.result.MessageChangeLogsResult
import app.sync.result.MyMutedInfoResult
import app.sync.result.PollChangeLogsResult

/**
 * Adds an array of values to the array associated with the specified key in metadata_arrays.
 *
 * @param message [BaseMessage]
 * @param metaArrays - The key-value pairs of metaarray to add.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.addMessageMetaArrayValues(
    message: BaseMessage,
    metaArrays: List<MessageMetaArray>,
    handler: ResultCallback?
) {
    // When handler is null, handler?.let yields null and addMessageMetaArrayValues gets no callback at all. The request
    // still runs, but its outcome is dropped and no wrapper is built.
    addMessageMetaArrayValues(message, metaArrays, handler?.let { callback ->
        BaseMessageHandler { result, e ->
            when {
                // The error is checked first. If e and result both arrive non-null, only the error
                // is forwarded and result is discarded.
                e != null -> callback.onResult(ApiResult.Failure(e))
                // Reached only when e is null. If result is null too, the else branch still
                // reports unknownError(null), so callback.onResult runs exactly once each time the
                // wrapper is invoked.
                result != null -> callback.onResult(ApiResult.Success(result))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Adds a poll option to a poll.
 *
 * @param pollId - Poll.id
 * @param optionText - The text of option
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.addPollOption(
    pollId: Long,
    optionText: String,
    handler: ResultCallback?
) {
    // A null handler passes null to addPollOption, as in addMessageMetaArrayValues.
    addPollOption(pollId, optionText, handler?.let { callback ->
        PollHandler { poll, e ->
            when {
                // The error wins over a non-null poll.
                e != null -> callback.onResult(ApiResult.Failure(e))
                // A null poll with no error falls through to unknownError(null).
                poll != null -> callback.onResult(ApiResult.Success(poll))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Adds a reaction to the specified message in the channel.
 *
 * @param message - The message to which the reaction will be added.
 * @param key - Reaction key.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.addReaction(message: BaseMessage, key: String, handler: ResultCallback?) {
    // A null handler means addReaction receives a null callback.
    addReaction(message, key, handler?.let { callback ->
        ReactionHandler { reactionEvent, e ->
            when {
                // An error takes precedence even when reactionEvent is also present.
                e != null -> callback.onResult(ApiResult.Failure(e))
                reactionEvent != null -> callback.onResult(ApiResult.Success(reactionEvent))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Closes a poll that is open.
 *
 * @param pollId - Poll.id
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.closePoll(pollId: Long, handler: ResultCallback?) {
    // A null handler means closePoll receives a null callback.
    closePoll(pollId, handler?.let { callback ->
        PollHandler { poll, e ->
            when {
                // The error is checked before poll, so a failed close never reports a poll.
                e != null -> callback.onResult(ApiResult.Failure(e))
                poll != null -> callback.onResult(ApiResult.Success(poll))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Creates a group of metaarrays with the given keys.
 *
 * @param message [BaseMessage]
 * @param metaArrayKeys - Meta array keys to create.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.createMessageMetaArrayKeys(
    message: BaseMessage,
    metaArrayKeys: List<String>,
    handler: ResultCallback?
) {
    // A null handler passes null to createMessageMetaArrayKeys.
    createMessageMetaArrayKeys(message, metaArrayKeys, handler?.let { callback ->
        BaseMessageHandler { result, e ->
            when {
                // The error wins over a non-null result.
                e != null -> callback.onResult(ApiResult.Failure(e))
                result != null -> callback.onResult(ApiResult.Success(result))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Creates meta counters to a channel with a map indicating key - value pairs.
 *
 * @param metaCounterMap - The map of key - value pairs.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.createMetaCounters(
    metaCounterMap: Map<String, Int>,
    handler: ResultCallback?
) {
    // A null handler passes null to createMetaCounters.
    createMetaCounters(metaCounterMap, handler?.let { callback ->
        MetaCounterHandler { counters, e ->
            when {
                // The error wins over non-null counters. Null counters with no error become
                // unknownError(null).
                e != null -> callback.onResult(ApiResult.Failure(e))
                counters != null -> callback.onResult(ApiResult.Success(counters))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Creates meta data to a channel with a metaDataMap indicating key - value pairs.
 *
 * @param metaDataMap - The map of key - value pairs as a String type.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.createMetaData(
    metaDataMap: Map<String, String>,
    handler: ResultCallback?
) {
    // A null handler passes null to createMetaData.
    createMetaData(metaDataMap, handler?.let { callback ->
        MetaDataHandler { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.onResult(ApiResult.Failure(e))
                metaData != null -> callback.onResult(ApiResult.Success(metaData))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Deletes a reaction in the channel.
 *
 * @param message - The message from which the reaction will be deleted.
 * @param key - The reaction key.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.deleteReaction(message: BaseMessage, key: String, handler: ResultCallback?) {
    // A null handler means deleteReaction receives a null callback.
    deleteReaction(message, key, handler?.let { callback ->
        ReactionHandler { reactionEvent, e ->
            when {
                // The error takes precedence over reactionEvent.
                e != null -> callback.onResult(ApiResult.Failure(e))
                reactionEvent != null -> callback.onResult(ApiResult.Success(reactionEvent))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Decreases the meta counters of the given keys by the given values.
 *
 * @param metaCounterMap - The map of key - value pairs.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.decreaseMetaCounters(
    metaCounterMap: Map<String, Int>,
    handler: ResultCallback?
) {
    // A null handler passes null to decreaseMetaCounters.
    decreaseMetaCounters(metaCounterMap, handler?.let { callback ->
        MetaCounterHandler { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.onResult(ApiResult.Failure(e))
                counters != null -> callback.onResult(ApiResult.Success(counters))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Deletes a specific group of metaarrays matched with the given metaarray keys.
 *
 * @param message [BaseMessage]
 * @param metaArrayKeys - The metaarray keys to delete.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.deleteMessageMetaArrayKeys(
    message: BaseMessage,
    metaArrayKeys: List<String>,
    handler: ResultCallback?
) {
    // A null handler passes null to deleteMessageMetaArrayKeys.
    deleteMessageMetaArrayKeys(message, metaArrayKeys, handler?.let { callback ->
        BaseMessageHandler { result, e ->
            when {
                // The error wins over a non-null result.
                e != null -> callback.onResult(ApiResult.Failure(e))
                result != null -> callback.onResult(ApiResult.Success(result))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves all meta counter information as a map.
 *
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getAllMetaCounters(handler: ResultCallback?) {
    // A null handler passes null to getAllMetaCounters.
    getAllMetaCounters(handler?.let { callback ->
        MetaCounterHandler { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.onResult(ApiResult.Failure(e))
                counters != null -> callback.onResult(ApiResult.Success(counters))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves all meta data information as a map.
 *
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getAllMetaData(handler: ResultCallback?) {
    // A null handler passes null to getAllMetaData.
    getAllMetaData(handler?.let { callback ->
        MetaDataHandler { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.onResult(ApiResult.Failure(e))
                metaData != null -> callback.onResult(ApiResult.Success(metaData))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves message change logs since a timestamp such as updated messages and deleted messages.
 *
 * @param timestamp - Timestamp as a UTC milliseconds
 * @param params - The parameters for querying message change logs [MessageChangeLogsParams]
 * @param handler - The callback to be called when the request is completed. On success it receives a [MessageChangeLogsResult].
 */
fun BaseChannel.getMessageChangeLogsSinceTimestamp(
    timestamp: Long,
    params: MessageChangeLogsParams = MessageChangeLogsParams(),
    handler: ResultCallback?
) {
    // Unlike the wrappers above, a lambda is always passed here, even when handler is null. Each
    // branch then calls handler?.onResult, so with a null handler every outcome is silently ignored. The
    // default params is a fresh MessageChangeLogsParams() on each call.
    getMessageChangeLogsSinceTimestamp(timestamp, params) { updatedMessages, deletedMessageIds, hasMore, token, e ->
        when {
            // The error is checked first and wins over any lists that came with it.
            e != null -> handler?.onResult(ApiResult.Failure(e))
            // Success needs both lists to be non-null. If only one is present, the else branch
            // reports unknownError(). hasMore is forwarded unchanged. A null token is stored as
            // "", so the result never holds null and callers cannot tell null from empty.
            updatedMessages != null && deletedMessageIds != null -> handler?.onResult(
                ApiResult.Success(
                    MessageChangeLogsResult(
                        updatedMessages,
                        deletedMessageIds,
                        hasMore,
                        token ?: ""
                    )
                )
            )
            else -> handler?.onResult(ApiResult.Failure(unknownError()))
        }
    }
}

/**
 * Retrieves message change logs since a token such as updated messages and deleted messages.
 *
 * @param token - Token
 * @param params - The parameters for querying message change logs [MessageChangeLogsParams]
 * @param handler - The callback to be called when the request is completed. On success it receives a [MessageChangeLogsResult].
 */
fun BaseChannel.getMessageChangeLogsSinceToken(
    token: String?,
    params: MessageChangeLogsParams = MessageChangeLogsParams(),
    handler: ResultCallback?
) {
    // token may be null and is handed to getMessageChangeLogsSinceToken as is. A lambda is always passed, so a null handler
    // only makes each branch a no-op.
    getMessageChangeLogsSinceToken(token, params) { updatedMessages, deletedMessageIds, hasMore, nextToken, e ->
        when {
            // The error wins over any lists that came with it.
            e != null -> handler?.onResult(ApiResult.Failure(e))
            // Both lists must be non-null, or the else branch reports unknownError(). A null
            // nextToken becomes "".
            updatedMessages != null && deletedMessageIds != null -> handler?.onResult(
                ApiResult.Success(
                    MessageChangeLogsResult(
                        updatedMessages,
                        deletedMessageIds,
                        hasMore,
                        nextToken ?: ""
                    )
                )
            )
            else -> handler?.onResult(ApiResult.Failure(unknownError()))
        }
    }
}

/**
 * Retrieves a list of messages in the channel around the given message id, according to the given params.
 *
 * @param messageId - Message Id (Server-applied)
 * @param params - The parameters in [MessageListParams]
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getMessagesByMessageId(
    messageId: Long,
    params: MessageListParams,
    handler: ResultCallback?
) {
    // A null handler passes null to getMessagesByMessageId.
    getMessagesByMessageId(messageId, params, handler?.let { callback ->
        BaseMessagesHandler { messages, e ->
            when {
                // The error wins over non-null messages. Null messages with no error become
                // unknownError(null).
                e != null -> callback.onResult(ApiResult.Failure(e))
                messages != null -> callback.onResult(ApiResult.Success(messages))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves a list of messages in the channel around the given timestamp, according to the given params.
 *
 * @param timestamp - Timestamp as a UTC milliseconds
 * @param params - The parameters in [MessageListParams]
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getMessagesByTimestamp(
    timestamp: Long,
    params: MessageListParams,
    handler: ResultCallback?
) {
    // A null handler passes null to getMessagesByTimestamp.
    getMessagesByTimestamp(timestamp, params, handler?.let { callback ->
        BaseMessagesHandler { messages, e ->
            when {
                // The error wins over non-null messages.
                e != null -> callback.onResult(ApiResult.Failure(e))
                messages != null -> callback.onResult(ApiResult.Success(messages))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Returns the existing meta counters with the given keys only.
 *
 * @param keys - The keys as a String type.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getMetaCounters(keys: Collection<String>, handler: ResultCallback?) {
    // A null handler passes null to getMetaCounters.
    getMetaCounters(keys, handler?.let { callback ->
        MetaCounterHandler { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.onResult(ApiResult.Failure(e))
                counters != null -> callback.onResult(ApiResult.Success(counters))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Returns the existing meta data with the given keys only.
 *
 * @param keys - The keys as a String type.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getMetaData(keys: Collection<String>, handler: ResultCallback?) {
    // A null handler passes null to getMetaData.
    getMetaData(keys, handler?.let { callback ->
        MetaDataHandler { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.onResult(ApiResult.Failure(e))
                metaData != null -> callback.onResult(ApiResult.Success(metaData))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves information on whether the current user is muted or not.
 *
 * @param handler - The callback to be called when the request is completed. On success it receives a [MyMutedInfoResult].
 */
fun BaseChannel.getMyMutedInfo(handler: ResultCallback?) {
    // A lambda is always passed to getMyMutedInfo. With a null handler, every outcome is a no-op.
    getMyMutedInfo { isMuted, description, startedAt, endedAt, remainingDuration, e ->
        when {
            // Only e is inspected. No field of the reply is checked here.
            e != null -> handler?.onResult(ApiResult.Failure(e))
            else -> {
                // Every reply without an error counts as success. The five values go into
                // MyMutedInfoResult exactly as received, with no null check and no unknownError
                // fallback, unlike every other function in this file.
                handler?.onResult(
                    ApiResult.Success(
                        MyMutedInfoResult(
                            isMuted,
                            description,
                            startedAt,
                            endedAt,
                            remainingDuration
                        )
                    )
                )
            }
        }
    }
}

/**
 * Retrieves poll change logs since a timestamp such as updated polls and deleted polls.
 *
 * @param timestamp - Timestamp as a UTC milliseconds
 * @param handler - The callback to be called when the request is completed. On success it receives a [PollChangeLogsResult].
 */
fun BaseChannel.getPollChangeLogsSinceTimestamp(
    timestamp: Long,
    handler: ResultCallback?
) {
    // A lambda is always passed to getPollChangeLogsSinceTimestamp, even when handler is null.
    getPollChangeLogsSinceTimestamp(timestamp) { updatedPolls, deletedPollIds, hasMore, token, e ->
        when {
            // The error wins over any lists that came with it.
            e != null -> handler?.onResult(ApiResult.Failure(e))
            // Both updatedPolls and deletedPollIds must be non-null, or the else branch reports
            // unknownError(). A null token becomes "", and hasMore is passed through.
            updatedPolls != null && deletedPollIds != null -> handler?.onResult(
                ApiResult.Success(
                    PollChangeLogsResult(
                        updatedPolls,
                        deletedPollIds,
                        hasMore,
                        token ?: ""
                    )
                )
            )
            else -> handler?.onResult(ApiResult.Failure(unknownError()))
        }
    }
}

/**
 * Retrieves poll change logs since a token such as updated polls and deleted polls.
 *
 * @param token - Token
 * @param handler - The callback to be called when the request is completed. On success it receives a [PollChangeLogsResult].
 */
fun BaseChannel.getPollChangeLogsSinceToken(
    token: String?,
    handler: ResultCallback?
) {
    // token may be null and goes to getPollChangeLogsSinceToken unchanged. A lambda is always passed.
    getPollChangeLogsSinceToken(token) { updatedPolls, deletedPollIds, hasMore, nextToken, e ->
        when {
            // The error wins over any lists that came with it.
            e != null -> handler?.onResult(ApiResult.Failure(e))
            // Both lists must be non-null. A null nextToken is replaced by "".
            updatedPolls != null && deletedPollIds != null -> handler?.onResult(
                ApiResult.Success(
                    PollChangeLogsResult(
                        updatedPolls,
                        deletedPollIds,
                        hasMore,
                        nextToken ?: ""
                    )
                )
            )
            else -> handler?.onResult(ApiResult.Failure(unknownError()))
        }
    }
}

/**
 * Increases the meta counters of the given keys by the given values.
 *
 * @param metaCounterMap - The map of key - value pairs.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.increaseMetaCounters(
    metaCounterMap: Map<String, Int>,
    handler: ResultCallback?
) {
    // A null handler passes null to increaseMetaCounters.
    increaseMetaCounters(metaCounterMap, handler?.let { callback ->
        MetaCounterHandler { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.onResult(ApiResult.Failure(e))
                counters != null -> callback.onResult(ApiResult.Success(counters))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Removes a list of values from the array associated with the specified key in metadata_arrays.
 *
 * @param message [BaseMessage]
 * @param metaArrays - The key-value pairs of metaarray to remove.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.removeMessageMetaArrayValues(
    message: BaseMessage,
    metaArrays: List<MessageMetaArray>,
    handler: ResultCallback?
) {
    // A null handler passes null to removeMessageMetaArrayValues.
    removeMessageMetaArrayValues(message, metaArrays, handler?.let { callback ->
        BaseMessageHandler { result, e ->
            when {
                // The error wins over a non-null result.
                e != null -> callback.onResult(ApiResult.Failure(e))
                result != null -> callback.onResult(ApiResult.Success(result))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Translates a UserMessage into the target languages.
 *
 * @param userMessage - The message to translate
 * @param targetLanguages - Target languages to be translated
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.translateUserMessage(
    userMessage: UserMessage,
    targetLanguages: List<String>,
    handler: ResultCallback?
) {
    // A null handler passes null to translateUserMessage. The callback type UserMessageHandler is the same one updateUserMessage
    // uses.
    translateUserMessage(userMessage, targetLanguages, handler?.let { callback ->
        UserMessageHandler { translatedMessage, e ->
            when {
                // The error wins over a non-null translatedMessage.
                e != null -> callback.onResult(ApiResult.Failure(e))
                translatedMessage != null -> callback.onResult(ApiResult.Success(translatedMessage))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Updates a file message with the content of FileMessageUpdateParams.
 *
 * @param messageId - Message Id (Server-applied)
 * @param params - The parameters in [FileMessageUpdateParams]
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updateFileMessage(
    messageId: Long,
    params: FileMessageUpdateParams,
    handler: ResultCallback?
) {
    // A null handler passes null to updateFileMessage.
    updateFileMessage(messageId, params, handler?.let { callback ->
        FileMessageHandler { fileMessage, e ->
            when {
                // The error wins over a non-null fileMessage.
                e != null -> callback.onResult(ApiResult.Failure(e))
                fileMessage != null -> callback.onResult(ApiResult.Success(fileMessage))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Updates the meta counters of the given keys with the given values.
 *
 * @param metaCounterMap - The map of key - value pairs.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updateMetaCounters(
    metaCounterMap: Map<String, Int>,
    handler: ResultCallback?
) {
    // A null handler passes null to updateMetaCounters.
    updateMetaCounters(metaCounterMap, handler?.let { callback ->
        MetaCounterHandler { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.onResult(ApiResult.Failure(e))
                counters != null -> callback.onResult(ApiResult.Success(counters))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Updates the meta data of the given keys with the given values.
 *
 * @param metaDataMap - The map of key - value pairs as a String type.
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updateMetaData(
    metaDataMap: Map<String, String>,
    handler: ResultCallback?
) {
    // A null handler passes null to updateMetaData.
    updateMetaData(metaDataMap, handler?.let { callback ->
        MetaDataHandler { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.onResult(ApiResult.Failure(e))
                metaData != null -> callback.onResult(ApiResult.Success(metaData))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Updates a poll.
 *
 * @param pollId - Poll.id
 * @param params - The parameters in [PollUpdateParams].
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updatePoll(
    pollId: Long,
    params: PollUpdateParams,
    handler: ResultCallback?
) {
    // A null handler passes null to updatePoll.
    updatePoll(pollId, params, handler?.let { callback ->
        PollHandler { poll, e ->
            when {
                // The error wins over a non-null poll.
                e != null -> callback.onResult(ApiResult.Failure(e))
                poll != null -> callback.onResult(ApiResult.Success(poll))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Updates an option of a poll.
 *
 * @param pollId - Poll.id
 * @param pollOptionId - PollOption.id
 * @param optionText - The text of option
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updatePollOption(pollId: Long, pollOptionId: Long, optionText: String, handler: ResultCallback?) {
    // A null handler passes null to updatePollOption.
    updatePollOption(pollId, pollOptionId, optionText, handler?.let { callback ->
        PollHandler { poll, e ->
            when {
                // The error wins over a non-null poll.
                e != null -> callback.onResult(ApiResult.Failure(e))
                poll != null -> callback.onResult(ApiResult.Success(poll))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Updates a UserMessage with the content of UserMessageUpdateParams.
 *
 * @param messageId - Message Id (Server-applied)
 * @param params - The parameters in [UserMessageUpdateParams]
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updateUserMessage(
    messageId: Long,
    params: UserMessageUpdateParams,
    handler: ResultCallback?
) {
    // A null handler passes null to updateUserMessage.
    updateUserMessage(messageId, params, handler?.let { callback ->
        UserMessageHandler { userMessage, e ->
            when {
                // The error wins over a non-null userMessage.
                e != null -> callback.onResult(ApiResult.Failure(e))
                userMessage != null -> callback.onResult(ApiResult.Success(userMessage))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}

/**
 * Votes on the selected poll options.
 *
 * @param pollId - Poll.id
 * @param pollOptionIds - The option ids
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.votePoll(pollId: Long, pollOptionIds: List<Long>, handler: ResultCallback?) {
    // A null handler passes null to votePoll.
    votePoll(pollId, pollOptionIds, handler?.let { callback ->
        PollVoteEventHandler { voteEvent, e ->
            when {
                // The error wins over a non-null voteEvent. A null voteEvent with no error becomes
                // unknownError(null).
                e != null -> callback.onResult(ApiResult.Failure(e))
                voteEvent != null -> callback.onResult(ApiResult.Success(voteEvent))
                else -> callback.onResult(ApiResult.Failure(unknownError(null)))
            }
        }
    })
}
