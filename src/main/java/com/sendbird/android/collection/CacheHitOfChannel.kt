/*
 * Exposes a group channel's cache hit info, which may be null, as a function object that can be
 * passed around.
 */
package com.sendbird.android.collection

import com.sendbird.android.channel.GroupChannel
import com.sendbird.android.internal.caching.CacheHitInfo

internal object CacheHitOfChannel : (GroupChannel) -> CacheHitInfo? {
    override fun invoke(it: GroupChannel): CacheHitInfo? = it.cacheHitInfo
}
