package cache

import java.io.File

/** Where the object cache lives, its version (a new version drops older entries) and its size in KB. */
data class CacheConfig(val directory: File, val version: Int, val maxSizeKb: Int)
