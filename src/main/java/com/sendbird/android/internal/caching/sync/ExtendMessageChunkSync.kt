/*
 * Grows the channel's existing message chunk outward instead of creating one from a timestamp. run
 * reads the chunk through eitherGroupOrFeed and N2, and disposes the sync at once when none is
 * found. Otherwise it calls runInDirection for NEXT from currentChunk.d(), then for PREV from
 * currentChunk.e(). Any exception is wrapped, marked DISPOSED and rethrown, and success ends DONE.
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
import app.logging2.AppLogger

/**
 * startingTs is always passed to the superclass as -1L, because run takes its starting points from
 * currentChunk.d() and e() rather than from a timestamp.
 */
internal class ExtendMessageChunkSync(
    context: f_2,
    channelManager: ChannelManager,
    channel: BaseChannel,
    prevLoopCountOrTargetTs: k_2<Int, Long> = k_2.a_2(1),
    nextLoopCountOrTargetTs: k_2<Int, Long> = k_2.a_2(1),
    loopCount: Int = MessageSyncManagerImpl.a(),
) : MessageSync(
    context, channelManager, channel, -1L, prevLoopCountOrTargetTs, nextLoopCountOrTargetTs, loopCount
) {
    override fun j() = ExtendMessageChunkSync::class.simpleName ?: ""

    @Synchronized
    override fun run(callback: BaseSync.a_2) {
        super.D(callback)

        // If the current chunk doesn't exist, disposes the sync without performing any operations.
        val currentChunk = w().eitherGroupOrFeed { channel ->
            AppLogger.devWithTagFormatted(
                PredefinedTag.MESSAGE_SYNC,
                "MessageChunkExtendSync:run. ${w().d1()}. chunk: ${channel.N2()}, super: ${channel.n3()}"
            )
            // RUNNING is set before N2 is read. So if the lambda runs but N2 returns null, the
            // elvis branch still fires, and the state goes from RUNNING to DISPOSED.
            a(SyncLifeCycle.RUNNING)
            channel.N2()
        } ?: run {
            AppLogger.devWithTagFormatted(PredefinedTag.MESSAGE_SYNC, "chunk doesn't exist")
            a(SyncLifeCycle.DISPOSED)
            return
        }

        var ex: SendbirdException? = null
        try {
            AppLogger.devWithTagFormatted(
                PredefinedTag.MESSAGE_SYNC,
                "extending the chunk $currentChunk until [${z()}, ${y()}]"
            )
            // The order matters: NEXT runs first, and an exception there skips the PREV pass
            // entirely before the sync is disposed.
            runInDirection(Direction.NEXT, currentChunk.d())
            runInDirection(Direction.PREV, currentChunk.e())
        } catch (e: Exception) {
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

    override fun toString(): String = "ExtendMessageChunkSync(tag='${j()}') ${super.toString()}"

    /**
     * The startingTs argument is ignored here, because the constructor always supplies -1L.
     */
    override fun u(
        context: f_2,
        channelManager: ChannelManager,
        channel: BaseChannel,
        startingTs: Long,
        prevLoopCountOrTargetTs: k_2<Int, Long>,
        nextLoopCountOrTargetTs: k_2<Int, Long>,
        loopCount: Int,
    ): MessageSync = ExtendMessageChunkSync(
        context, channelManager, channel, prevLoopCountOrTargetTs, nextLoopCountOrTargetTs, loopCount
    ).also {
        // Copies this instance's x() value into the new instance, as CreateMessageChunkSync does.
        it.x().set(x().get())
    }
}
