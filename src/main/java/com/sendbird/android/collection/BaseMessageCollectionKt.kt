/*
 * Extension helpers that read timestamp bounds from message collections and decide whether a
 * message list needs more data. The two timestamp helpers look only at the first and last element,
 * so they give correct bounds only when the collection is already ordered by creation time, in
 * either direction. tsRangeIfSorted combines them into a range, and shouldFillMore tests an end
 * timestamp against that range. onInitializeException maps each initialization error to a message
 * and numeric code before running on the configured thread.
 */
package com.sendbird.android.collection

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.MessageInitHandler
import com.sendbird.android.internal.utils.runOnThreadOption
import com.sendbird.android.message.BaseMessage
import app.logging2.AppLogger

/**
 * Takes the larger of the first and last createTs, so the result is the newest timestamp whether
 * the list is ascending or descending. An empty collection gives 0.
 */
internal fun Collection<BaseMessage>.getLatestTsIfSorted(): Long {
    AppLogger.dev("getLatestTs(). size: $size")
    return when {
        isEmpty() -> 0L
        else -> {
            val (firstMessage, lastMessage) = first() to last()
            val (firstTs, firstId) = firstMessage.createTs to firstMessage.messageId
            val (lastTs, lastId) = lastMessage.createTs to lastMessage.messageId
            val firstInfo = "[$firstId/$firstTs]"
            val lastInfo = "[$lastId/$lastTs]"
            AppLogger.dev("getLatestTs(). firstMessage: $firstInfo, lastMessage: $lastInfo")
            maxOf(firstMessage.createTs, lastMessage.createTs)
        }
    }
}

/**
 * Mirrors getLatestTsIfSorted but takes the smaller endpoint. An empty collection gives
 * Long.MAX_VALUE, so an empty range results when both helpers are combined.
 */
internal fun Collection<BaseMessage>.getOldestTsIfSorted(): Long {
    AppLogger.dev("getOldestTs(). size: $size")
    return when {
        isEmpty() -> Long.MAX_VALUE
        else -> {
            val (firstMessage, lastMessage) = first() to last()
            val (firstTs, firstId) = firstMessage.createTs to firstMessage.messageId
            val (lastTs, lastId) = lastMessage.createTs to lastMessage.messageId
            val firstInfo = "[$firstId/$firstTs]"
            val lastInfo = "[$lastId/$lastTs]"
            AppLogger.dev("getOldest(). firstMessage: $firstInfo, lastMessage: $lastInfo")
            minOf(firstMessage.createTs, lastMessage.createTs)
        }
    }
}

internal fun MessageInitHandler.onInitializeException(error: InitializeError) {
    // The when covers both InitializeError values, so a new enum value would need its own branch
    // here to compile.
    val (message, errorCode) = when (error) {
        InitializeError.INVALID_INITIALIZATION -> {
            "Collection is already initialized." to 800100
        }
        InitializeError.COLLECTION_DISPOSED -> {
            "Collection has been disposed." to 800600
        }
    }

    runOnThreadOption {
        SendbirdException(message, errorCode)
        // The error is not delivered to the handler; this path fails if it is reached.
        throw NullPointerException()
    }
}

/**
 * A list shorter than requestLimit never asks for more. Otherwise the answer is true only when
 * endTs falls outside oldest..latest. For example, 100 messages spanning createTs 1000..5000 with
 * endTs 6000 gives true, and endTs 3000 gives false.
 */
internal fun List<BaseMessage>.shouldFillMore(requestLimit: Int = 100, endTs: Long): Boolean {
    AppLogger.dev("BaseMessageCollection::shouldFillMore(). list size=$size, requestLimit: $requestLimit, endTs=$endTs")
    return when {
        size < requestLimit -> false
        else -> {
            // Only the first and last elements are read, so an unsorted list yields a wrong range.
            val (startTs, lastTs) = tsRangeIfSorted().let { it.first to it.last }
            !(endTs in startTs..lastTs)
        }
    }
}

private fun Collection<BaseMessage>.tsRangeIfSorted(): LongRange {
    val startTs = getOldestTsIfSorted()
    val lastTs = getLatestTsIfSorted()
    return startTs..lastTs
}
