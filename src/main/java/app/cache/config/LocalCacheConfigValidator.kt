/*
 * Normalizes a cache config: maxSize is raised to at least 64, and a CUSTOM clear order without a
 * comparator falls back to MESSAGE_COLLECTION_ACCESSED_AT after a logged warning.
 */
package app.cache.config

import app.logging2.AppLogger
import com.sendbird.android.caching.CachedDataClearOrder
import kotlin.math.max

internal fun LocalCacheConfig.copyWithValidation(): LocalCacheConfig {
    val clearOrder = when (this.clearOrder) {
        CachedDataClearOrder.CUSTOM -> {
            if (customClearOrderComparator != null) {
                this.clearOrder
            } else {
                AppLogger.warn(
                    "LocalCacheConfig.clearOrder is set to 'custom', " +
                            "but the LocalCacheConfig.customClearOrderComparator was not set. " +
                            "SDK will use default clearOrder."
                )
                CachedDataClearOrder.MESSAGE_COLLECTION_ACCESSED_AT
            }
        }
        else -> this.clearOrder
    }
    // For example, maxSize 10 becomes 64 while 256 stays 256; every other field is copied
    // unchanged.
    return copy(
        maxSize = max(maxSize, 64L),
        clearOrder = clearOrder
    )
}
