/*
 * Base for keeping a channel list in sync with a query. Subclasses supply syncChannels and
 * applyUpdates. Changelog requests go through an optional sync manager and report to a callback as
 * either a success or a SendbirdException. query must be assigned before comparing channels, or
 * reading it throws.
 */
package com.sendbird.android.internal.channel

import com.sendbird.android.auth.internal.utils.k_2
import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.channel.query.GroupChannelListQuery
import com.sendbird.android.collection.UpdateAction
import com.sendbird.android.exception.SendbirdException
import app.logging2.c_2

internal abstract class GroupChannelSyncManager {
    companion object {
        /**
         * A companion var, so one value is shared by every instance.
         */
        internal var disabled = false
    }

    private lateinit var query: GroupChannelListQuery
    /**
     * While this is null, requestChangeLogs makes no call, never invokes the callback and returns
     * null.
     */
    private var syncManager: com.sendbird.android.internal.caching.sync.b_2? = null

    private lateinit var loadedChannelUrls: Set<*>

    /**
     * Being a fun interface, the callback can be passed as a Kotlin lambda.
     */
    fun interface SyncResultCallback {
        fun onResult(result: k_2<com.sendbird.android.internal.caching.sync.a_2, SendbirdException>)
    }

    abstract fun syncChannels(latestChannel: GroupChannel?): Pair<*, *>

    abstract fun applyUpdates(clearAll: UpdateAction, channels: List<*>?)

    /**
     * Compares two channels to determine their sort order.
     */
    private fun compareChannelsForLoad(channel1: GroupChannel, channel2: GroupChannel): Int =
        GroupChannel.o0.b(channel1, channel2, query.y(), query.y().getChannelSortOrder())

    /**
     * Reports the sync manager's result, or its failure, to the callback.
     */
    private fun requestChangeLogs(callback: SyncResultCallback?): Unit? = try {
        // A result is wrapped with k_2.a_2 and an exception with k_2.b_2, so the callback sees
        // exactly one of them per outcome.
        syncManager?.r { result ->
            callback?.onResult(k_2.a_2(result))
        }
    } catch (e: SendbirdException) {
        // Only SendbirdException is caught, and any other exception passes to the caller.
        c_2.dev(e)
        callback?.onResult(k_2.b_2(e))
    }
}
