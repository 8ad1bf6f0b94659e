/*
 * Wraps a cached value with an optional expiry time in epoch milliseconds; a null expiry never
 * expires.
 */
package com.garbenor.service.cache

data class CacheEntry<V>(val value: V, val expiresAt: Long? = null) {
    val isExpired: Boolean
        get() = expiresAt != null && System.currentTimeMillis() > expiresAt
}
