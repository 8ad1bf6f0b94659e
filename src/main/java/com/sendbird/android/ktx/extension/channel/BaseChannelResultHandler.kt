package com.sendbird.android.ktx.extension.channel

import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.handler.a1_2
import com.sendbird.android.handler.b1_2
import com.sendbird.android.handler.j2_2
import com.sendbird.android.handler.k_2
import com.sendbird.android.handler.l1_2
import com.sendbird.android.handler.l_2
import com.sendbird.android.handler.n1_2
import com.sendbird.android.handler.w1_2
import com.sendbird.android.handler.z_2
import com.sendbird.android.ktx.e_2
import com.sendbird.android.ktx.f_2
import com.sendbird.android.message.BaseMessage
import com.sendbird.android.message.UserMessage
import com.sendbird.android.message.r_2
import com.sendbird.android.params.FileMessageUpdateParams
import com.sendbird.android.params.UserMessageUpdateParams
import com.sendbird.android.params.p0_2
import com.sendbird.android.params.v_2
import com.sendbird.android.params.x_2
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
    metaArrays: List<r_2>,
    handler: e_2?
) {
    // When handler is null, handler?.let yields null and b0 gets no callback at all. The request
    // still runs, but its outcome is dropped and no wrapper is built.
    b0(message, metaArrays, handler?.let { callback ->
        k_2 { result, e ->
            when {
                // The error is checked first. If e and result both arrive non-null, only the error
                // is forwarded and result is discarded.
                e != null -> callback.a(f_2.a_2(e))
                // Reached only when e is null. If result is null too, the else branch still
                // reports unknownError(null), so callback.a runs exactly once each time the
                // wrapper is invoked.
                result != null -> callback.a(f_2.b_2(result))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to d0, as in addMessageMetaArrayValues.
    d0(pollId, optionText, handler?.let { callback ->
        l1_2 { poll, e ->
            when {
                // The error wins over a non-null poll.
                e != null -> callback.a(f_2.a_2(e))
                // A null poll with no error falls through to unknownError(null).
                poll != null -> callback.a(f_2.b_2(poll))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.addReaction(message: BaseMessage, key: String, handler: e_2?) {
    // A null handler means e0 receives a null callback.
    e0(message, key, handler?.let { callback ->
        w1_2 { reactionEvent, e ->
            when {
                // An error takes precedence even when reactionEvent is also present.
                e != null -> callback.a(f_2.a_2(e))
                reactionEvent != null -> callback.a(f_2.b_2(reactionEvent))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.closePoll(pollId: Long, handler: e_2?) {
    // A null handler means g0 receives a null callback.
    g0(pollId, handler?.let { callback ->
        l1_2 { poll, e ->
            when {
                // The error is checked before poll, so a failed close never reports a poll.
                e != null -> callback.a(f_2.a_2(e))
                poll != null -> callback.a(f_2.b_2(poll))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to k0.
    k0(message, metaArrayKeys, handler?.let { callback ->
        k_2 { result, e ->
            when {
                // The error wins over a non-null result.
                e != null -> callback.a(f_2.a_2(e))
                result != null -> callback.a(f_2.b_2(result))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to l0.
    l0(metaCounterMap, handler?.let { callback ->
        a1_2 { counters, e ->
            when {
                // The error wins over non-null counters. Null counters with no error become
                // unknownError(null).
                e != null -> callback.a(f_2.a_2(e))
                counters != null -> callback.a(f_2.b_2(counters))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to m0.
    m0(metaDataMap, handler?.let { callback ->
        b1_2 { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.a(f_2.a_2(e))
                metaData != null -> callback.a(f_2.b_2(metaData))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.deleteReaction(message: BaseMessage, key: String, handler: e_2?) {
    // A null handler means C0 receives a null callback.
    C0(message, key, handler?.let { callback ->
        w1_2 { reactionEvent, e ->
            when {
                // The error takes precedence over reactionEvent.
                e != null -> callback.a(f_2.a_2(e))
                reactionEvent != null -> callback.a(f_2.b_2(reactionEvent))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to s0.
    s0(metaCounterMap, handler?.let { callback ->
        a1_2 { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.a(f_2.a_2(e))
                counters != null -> callback.a(f_2.b_2(counters))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to x0.
    x0(message, metaArrayKeys, handler?.let { callback ->
        k_2 { result, e ->
            when {
                // The error wins over a non-null result.
                e != null -> callback.a(f_2.a_2(e))
                result != null -> callback.a(f_2.b_2(result))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves all meta counter information as a map.
 *
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getAllMetaCounters(handler: e_2?) {
    // A null handler passes null to D0.
    D0(handler?.let { callback ->
        a1_2 { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.a(f_2.a_2(e))
                counters != null -> callback.a(f_2.b_2(counters))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves all meta data information as a map.
 *
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getAllMetaData(handler: e_2?) {
    // A null handler passes null to E0.
    E0(handler?.let { callback ->
        b1_2 { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.a(f_2.a_2(e))
                metaData != null -> callback.a(f_2.b_2(metaData))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves message change logs since a timestamp such as updated messages and deleted messages.
 *
 * @param timestamp - Timestamp as a UTC milliseconds
 * @param params - The parameters for querying message change logs [v_2]
 * @param handler - The callback to be called when the request is completed. On success it receives a [MessageChangeLogsResult].
 */
fun BaseChannel.getMessageChangeLogsSinceTimestamp(
    timestamp: Long,
    params: v_2 = v_2(),
    handler: e_2?
) {
    // Unlike the wrappers above, a lambda is always passed here, even when handler is null. Each
    // branch then calls handler?.a, so with a null handler every outcome is silently ignored. The
    // default params is a fresh v_2() on each call.
    O0(timestamp, params) { updatedMessages, deletedMessageIds, hasMore, token, e ->
        when {
            // The error is checked first and wins over any lists that came with it.
            e != null -> handler?.a(f_2.a_2(e))
            // Success needs both lists to be non-null. If only one is present, the else branch
            // reports unknownError(). hasMore is forwarded unchanged. A null token is stored as
            // "", so the result never holds null and callers cannot tell null from empty.
            updatedMessages != null && deletedMessageIds != null -> handler?.a(
                f_2.b_2(
                    MessageChangeLogsResult(
                        updatedMessages,
                        deletedMessageIds,
                        hasMore,
                        token ?: ""
                    )
                )
            )
            else -> handler?.a(f_2.a_2(unknownError()))
        }
    }
}

/**
 * Retrieves message change logs since a token such as updated messages and deleted messages.
 *
 * @param token - Token
 * @param params - The parameters for querying message change logs [v_2]
 * @param handler - The callback to be called when the request is completed. On success it receives a [MessageChangeLogsResult].
 */
fun BaseChannel.getMessageChangeLogsSinceToken(
    token: String?,
    params: v_2 = v_2(),
    handler: e_2?
) {
    // token may be null and is handed to P0 as is. A lambda is always passed, so a null handler
    // only makes each branch a no-op.
    P0(token, params) { updatedMessages, deletedMessageIds, hasMore, nextToken, e ->
        when {
            // The error wins over any lists that came with it.
            e != null -> handler?.a(f_2.a_2(e))
            // Both lists must be non-null, or the else branch reports unknownError(). A null
            // nextToken becomes "".
            updatedMessages != null && deletedMessageIds != null -> handler?.a(
                f_2.b_2(
                    MessageChangeLogsResult(
                        updatedMessages,
                        deletedMessageIds,
                        hasMore,
                        nextToken ?: ""
                    )
                )
            )
            else -> handler?.a(f_2.a_2(unknownError()))
        }
    }
}

/**
 * Retrieves a list of messages in the channel around the given message id, according to the given params.
 *
 * @param messageId - Message Id (Server-applied)
 * @param params - The parameters in [x_2]
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getMessagesByMessageId(
    messageId: Long,
    params: x_2,
    handler: e_2?
) {
    // A null handler passes null to S0.
    S0(messageId, params, handler?.let { callback ->
        l_2 { messages, e ->
            when {
                // The error wins over non-null messages. Null messages with no error become
                // unknownError(null).
                e != null -> callback.a(f_2.a_2(e))
                messages != null -> callback.a(f_2.b_2(messages))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves a list of messages in the channel around the given timestamp, according to the given params.
 *
 * @param timestamp - Timestamp as a UTC milliseconds
 * @param params - The parameters in [x_2]
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.getMessagesByTimestamp(
    timestamp: Long,
    params: x_2,
    handler: e_2?
) {
    // A null handler passes null to T0.
    T0(timestamp, params, handler?.let { callback ->
        l_2 { messages, e ->
            when {
                // The error wins over non-null messages.
                e != null -> callback.a(f_2.a_2(e))
                messages != null -> callback.a(f_2.b_2(messages))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.getMetaCounters(keys: Collection<String>, handler: e_2?) {
    // A null handler passes null to U0.
    U0(keys, handler?.let { callback ->
        a1_2 { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.a(f_2.a_2(e))
                counters != null -> callback.a(f_2.b_2(counters))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.getMetaData(keys: Collection<String>, handler: e_2?) {
    // A null handler passes null to V0.
    V0(keys, handler?.let { callback ->
        b1_2 { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.a(f_2.a_2(e))
                metaData != null -> callback.a(f_2.b_2(metaData))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}

/**
 * Retrieves information on whether the current user is muted or not.
 *
 * @param handler - The callback to be called when the request is completed. On success it receives a [MyMutedInfoResult].
 */
fun BaseChannel.getMyMutedInfo(handler: e_2?) {
    // A lambda is always passed to W0. With a null handler, every outcome is a no-op.
    W0 { isMuted, description, startedAt, endedAt, remainingDuration, e ->
        when {
            // Only e is inspected. No field of the reply is checked here.
            e != null -> handler?.a(f_2.a_2(e))
            else -> {
                // Every reply without an error counts as success. The five values go into
                // MyMutedInfoResult exactly as received, with no null check and no unknownError
                // fallback, unlike every other function in this file.
                handler?.a(
                    f_2.b_2(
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
    handler: e_2?
) {
    // A lambda is always passed to a1, even when handler is null.
    a1(timestamp) { updatedPolls, deletedPollIds, hasMore, token, e ->
        when {
            // The error wins over any lists that came with it.
            e != null -> handler?.a(f_2.a_2(e))
            // Both updatedPolls and deletedPollIds must be non-null, or the else branch reports
            // unknownError(). A null token becomes "", and hasMore is passed through.
            updatedPolls != null && deletedPollIds != null -> handler?.a(
                f_2.b_2(
                    PollChangeLogsResult(
                        updatedPolls,
                        deletedPollIds,
                        hasMore,
                        token ?: ""
                    )
                )
            )
            else -> handler?.a(f_2.a_2(unknownError()))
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
    handler: e_2?
) {
    // token may be null and goes to b1 unchanged. A lambda is always passed.
    b1(token) { updatedPolls, deletedPollIds, hasMore, nextToken, e ->
        when {
            // The error wins over any lists that came with it.
            e != null -> handler?.a(f_2.a_2(e))
            // Both lists must be non-null. A null nextToken is replaced by "".
            updatedPolls != null && deletedPollIds != null -> handler?.a(
                f_2.b_2(
                    PollChangeLogsResult(
                        updatedPolls,
                        deletedPollIds,
                        hasMore,
                        nextToken ?: ""
                    )
                )
            )
            else -> handler?.a(f_2.a_2(unknownError()))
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
    handler: e_2?
) {
    // A null handler passes null to g1.
    g1(metaCounterMap, handler?.let { callback ->
        a1_2 { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.a(f_2.a_2(e))
                counters != null -> callback.a(f_2.b_2(counters))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    metaArrays: List<r_2>,
    handler: e_2?
) {
    // A null handler passes null to w1.
    w1(message, metaArrays, handler?.let { callback ->
        k_2 { result, e ->
            when {
                // The error wins over a non-null result.
                e != null -> callback.a(f_2.a_2(e))
                result != null -> callback.a(f_2.b_2(result))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to f2. The callback type j2_2 is the same one updateUserMessage
    // uses.
    f2(userMessage, targetLanguages, handler?.let { callback ->
        j2_2 { translatedMessage, e ->
            when {
                // The error wins over a non-null translatedMessage.
                e != null -> callback.a(f_2.a_2(e))
                translatedMessage != null -> callback.a(f_2.b_2(translatedMessage))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to i2.
    i2(messageId, params, handler?.let { callback ->
        z_2 { fileMessage, e ->
            when {
                // The error wins over a non-null fileMessage.
                e != null -> callback.a(f_2.a_2(e))
                fileMessage != null -> callback.a(f_2.b_2(fileMessage))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to j2.
    j2(metaCounterMap, handler?.let { callback ->
        a1_2 { counters, e ->
            when {
                // The error wins over non-null counters.
                e != null -> callback.a(f_2.a_2(e))
                counters != null -> callback.a(f_2.b_2(counters))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to k2.
    k2(metaDataMap, handler?.let { callback ->
        b1_2 { metaData, e ->
            when {
                // The error wins over non-null metaData.
                e != null -> callback.a(f_2.a_2(e))
                metaData != null -> callback.a(f_2.b_2(metaData))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}

/**
 * Updates a poll.
 *
 * @param pollId - Poll.id
 * @param params - The parameters in [p0_2].
 * @param handler - The callback to be called when the request is completed.
 */
fun BaseChannel.updatePoll(
    pollId: Long,
    params: p0_2,
    handler: e_2?
) {
    // A null handler passes null to n2.
    n2(pollId, params, handler?.let { callback ->
        l1_2 { poll, e ->
            when {
                // The error wins over a non-null poll.
                e != null -> callback.a(f_2.a_2(e))
                poll != null -> callback.a(f_2.b_2(poll))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.updatePollOption(pollId: Long, pollOptionId: Long, optionText: String, handler: e_2?) {
    // A null handler passes null to o2.
    o2(pollId, pollOptionId, optionText, handler?.let { callback ->
        l1_2 { poll, e ->
            when {
                // The error wins over a non-null poll.
                e != null -> callback.a(f_2.a_2(e))
                poll != null -> callback.a(f_2.b_2(poll))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
    handler: e_2?
) {
    // A null handler passes null to p2.
    p2(messageId, params, handler?.let { callback ->
        j2_2 { userMessage, e ->
            when {
                // The error wins over a non-null userMessage.
                e != null -> callback.a(f_2.a_2(e))
                userMessage != null -> callback.a(f_2.b_2(userMessage))
                else -> callback.a(f_2.a_2(unknownError(null)))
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
fun BaseChannel.votePoll(pollId: Long, pollOptionIds: List<Long>, handler: e_2?) {
    // A null handler passes null to r2.
    r2(pollId, pollOptionIds, handler?.let { callback ->
        n1_2 { voteEvent, e ->
            when {
                // The error wins over a non-null voteEvent. A null voteEvent with no error becomes
                // unknownError(null).
                e != null -> callback.a(f_2.a_2(e))
                voteEvent != null -> callback.a(f_2.b_2(voteEvent))
                else -> callback.a(f_2.a_2(unknownError(null)))
            }
        }
    })
}
