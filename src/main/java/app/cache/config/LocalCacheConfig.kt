/*
 * Holds the local cache settings, each with a default, and replaces generated equality so that
 * customClearOrderComparator never affects whether two configs are equal or how they hash.
 */
package app.cache.config

import com.sendbird.android.caching.CachedDataClearOrder

public data class LocalCacheConfig(
   /**
    * The sql database encryption method.
    */
    public val sqlCipherConfig: SqlCipherConfig? = null,
   public val maxSize: Long = 256,
   public val clearOrder: CachedDataClearOrder = CachedDataClearOrder.MESSAGE_COLLECTION_ACCESSED_AT,
   public val customClearOrderComparator: Comparator<*>? = null,
   public val enableAutoResend: Boolean = true,
) {
    // The comparator takes no part in equality; neither it nor enableAutoResend takes part in the hash.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares runtime classes, so null or an object of any other type is never equal.
        if (javaClass != other?.javaClass) return false
        other as LocalCacheConfig
        if (sqlCipherConfig != other.sqlCipherConfig) return false
        if (maxSize != other.maxSize) return false
        if (clearOrder != other.clearOrder) return false
        return enableAutoResend == other.enableAutoResend
    }

    /**
     * Hashes only fields that equals also compares, so equal configs always share a hash.
     */
    override fun hashCode(): Int {
        var result = sqlCipherConfig?.hashCode() ?: 0
        result = 31 * result + maxSize.hashCode()
        result = 31 * result + clearOrder.hashCode()
        return result
    }
}
