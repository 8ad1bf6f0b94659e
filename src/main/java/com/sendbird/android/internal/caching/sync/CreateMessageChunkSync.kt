/*
 * Builds a message chunk around a starting timestamp and installs it on the channel, but only when
 * the existing chunk is missing or does not contain that timestamp. run checks currentChunk first
 * and calls createNewChunk only when that check fails. createNewChunk fetches with C in both
 * directions and combines the results through i_2.mergedOrNew. tryMergeWithCurrentChunk then tries
 * to fold the result in with V3, and if that is rejected, run may swap it in with A3; every change
 * is persisted through upsertChannel. Lifecycle states are set through a(SyncLifeCycle): DONE on
 * skip or success, RUNNING during work, and DISPOSED on failure. @Synchronized makes overlapping
 * run calls on one instance wait for each other.
 */
package com.sendbird.android.internal.caching.sync

import com.sendbird.android.auth.internal.utils.k_2
import com.sendbird.android.channel.BaseChannel
import com.sendbird.android.channel.eitherGroupOrFeed
import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.internal.channel.ChannelManager
import com.sendbird.android.internal.log.PredefinedTag
import com.sendbird.android.internal.main.f_2
import com.sendbird.android.internal.message.MessageSyncManagerImpl
import com.sendbird.android.internal.message.h_2
import com.sendbird.android.internal.message.i_2
import app.logging2.AppLogger

/**
 * The default startingTs of Long.MAX_VALUE makes createNewChunk skip its NEXT fetch, so only the
 * PREV side is fetched.
 */
internal class CreateMessageChunkSync(
    context: f_2,
    channelManager: ChannelManager,
    channel: BaseChannel,
    startingTs: Long = Long.MAX_VALUE,
    prevLoopCountOrTargetTs: k_2<Int, Long> = k_2.a_2(1),
    nextLoopCountOrTargetTs: k_2<Int, Long> = k_2.a_2(1),
    loopCount: Int = MessageSyncManagerImpl.a(),
) : MessageSync(
    context, channelManager, channel, startingTs, prevLoopCountOrTargetTs, nextLoopCountOrTargetTs, loopCount
) {
    /**
     * Returns null only if i_2.mergedOrNew does, and run then stops early. When startingTs is
     * 1000, both a NEXT and a PREV fetch run from 1000. When startingTs is Long.MAX_VALUE,
     * nextChunk stays null and only prevChunk is passed to mergedOrNew.
     */
    private fun createNewChunk(startingTs: Long): h_2? {
        AppLogger.devWithTagFormatted(PredefinedTag.MESSAGE_SYNC, "Create new chunk from: $startingTs")
        val nextChunk =
            if (startingTs != Long.MAX_VALUE) C(Direction.NEXT, startingTs, false) else null
        val prevChunk = C(Direction.PREV, startingTs, false)
        // Create new chunk by merging fetched chunks.
        val newChunk = i_2.mergedOrNew(nextChunk, prevChunk)
        AppLogger.devWithTagFormatted(
            PredefinedTag.MESSAGE_SYNC, "nextChunk: $nextChunk, prevChunk: $prevChunk, newChunk: $newChunk"
        )
        return newChunk
    }

    /**
     * Returns true only when V3 accepts newChunk, and in that case the channel is upserted before
     * returning. If V3 rejects the chunk, or eitherGroupOrFeed yields null, the result is false
     * and nothing is persisted.
     */
    private fun tryMergeWithCurrentChunk(newChunk: h_2): Boolean {
        return w().eitherGroupOrFeed { channel ->
            AppLogger.devWithTagFormatted(
                PredefinedTag.MESSAGE_SYNC, "tryMergeWithCurrentChunk. currentChunk: ${channel.N2()}, newChunk: $newChunk"
            )
            if (channel.V3(newChunk)) {
                AppLogger.devWithTagFormatted(
                    PredefinedTag.MESSAGE_SYNC, "merged with existing chunk. ${channel.N2()}"
                )
                d().upsertChannel(w())
                true
            } else false
        } ?: false
    }

    /**
     * Falls back to an empty string when the class has no simple name.
     */
    override fun j() = CreateMessageChunkSync::class.simpleName ?: ""

    @Synchronized
    override fun run(callback: BaseSync.a_2) {
        super.D(callback)

        // Makes sure a new chunk is created and merged with the current chunk only if:
        // 1. Current chunk is nonexistent, or
        // 2. Current chunk does not contain the startingTs
        // If not, terminates the sync without performing any operations.
        val currentChunk = w().eitherGroupOrFeed { groupChannel ->
            AppLogger.devWithTagFormatted(
                PredefinedTag.MESSAGE_SYNC,
                "MessageChunkCreateSync:run. ${w().d1()}. chunk: ${groupChannel.N2()}, super: ${groupChannel.n3()}, startingTs: ${A()}"
            )
            groupChannel.N2()
        }
        // This skip path goes straight to DONE and never passes through RUNNING. No fetch or
        // persistence happens on it.
        if (currentChunk != null && currentChunk.a(A())) {
            AppLogger.devWithTagFormatted(
                PredefinedTag.MESSAGE_SYNC,
                "chunk exists($currentChunk) and chunk contains the startingTs(${A()})"
            )
            a(SyncLifeCycle.DONE)
            return
        }

        a(SyncLifeCycle.RUNNING)

        var ex: SendbirdException? = null
        try {
            AppLogger.devWithTagFormatted(PredefinedTag.MESSAGE_SYNC, "creating new chunk")
            // Returning here still runs the finally block with ex null, so the sync ends DONE. The
            // closing log line is skipped.
            val newChunk = createNewChunk(A()) ?: return

            // Replaces the current chunk with the new chunk when the new chunk wasn't merged into it.
            if (!tryMergeWithCurrentChunk(newChunk) && currentChunk?.j(newChunk) == true) {
                w().eitherGroupOrFeed { channel ->
                    AppLogger.devWithTagFormatted(
                        PredefinedTag.MESSAGE_SYNC, "replace with new chunk. ${channel.N2()}"
                    )
                    channel.A3(newChunk)
                }
                d().upsertChannel(w())
            }
        } catch (e: Exception) {
            // Any failure, including one from createNewChunk or upsertChannel, is wrapped here.
            // The finally block then marks the sync DISPOSED and rethrows the wrapped exception to
            // the caller of run.
            ex = SendbirdException(e)
        } finally {
            if (ex == null)
                a(SyncLifeCycle.DONE)
            else {
                a(SyncLifeCycle.DISPOSED)
                throw ex
            }
        }

        AppLogger.devWithTagFormatted(
            PredefinedTag.MESSAGE_SYNC,
            "sync done for ${w().d1()}. final messageChunk: ${w().eitherGroupOrFeed { it.N2() }}"
        )
    }

    override fun toString(): String = "CreateMessageChunkSync(tag='${j()}') ${super.toString()}"

    /**
     * Builds a fresh instance from the same arguments, then copies this instance's x() value into
     * it, so the copy starts with that state.
     */
    override fun u(
        context: f_2,
        channelManager: ChannelManager,
        channel: BaseChannel,
        startingTs: Long,
        prevLoopCountOrTargetTs: k_2<Int, Long>,
        nextLoopCountOrTargetTs: k_2<Int, Long>,
        loopCount: Int,
    ): MessageSync = CreateMessageChunkSync(
        context, channelManager, channel, startingTs, prevLoopCountOrTargetTs, nextLoopCountOrTargetTs, loopCount
    ).also {
        it.x().set(x().get())
    }
}
