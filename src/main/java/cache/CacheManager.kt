package cache

import java.io.File

/** A small object cache on disk, one file per key, under the directory of its CacheConfig. */
class CacheManager private constructor(private val config: CacheConfig) {

    private val versionDir = File(config.directory, config.version.toString())

    fun put(key: String, value: String) {
        File(versionDir, fileName(key)).writeText(value)
        trim()
    }

    fun get(key: String): String? = File(versionDir, fileName(key)).takeIf { it.exists() }?.readText()

    fun remove(key: String) {
        File(versionDir, fileName(key)).delete()
    }

    private fun fileName(key: String) = Integer.toHexString(key.hashCode()) + "_" + key.length

    /** Drops the oldest entries while the cache is over its size. */
    private fun trim() {
        val files = versionDir.listFiles()?.sortedBy { it.lastModified() } ?: return
        var size = files.sumOf { it.length() }
        for (file in files) {
            if (size <= config.maxSizeKb * 1024L) break
            size -= file.length()
            file.delete()
        }
    }

    companion object {
        /** Creates the cache directory, and removes what older versions left there. */
        @JvmStatic
        fun create(config: CacheConfig): CacheManager {
            val manager = CacheManager(config)
            config.directory.listFiles()?.filter { it.name != config.version.toString() }?.forEach { it.deleteRecursively() }
            if (!manager.versionDir.exists() && !manager.versionDir.mkdirs()) {
                throw IllegalStateException("Cannot create the cache directory ${manager.versionDir}")
            }
            return manager
        }
    }
}
