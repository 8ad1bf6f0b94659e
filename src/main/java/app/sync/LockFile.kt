/*
 * Takes an exclusive lock on the sibling file with the added .lck suffix through a FileChannel.
 * acquire does nothing while a channel is already open. release closes the channel, which frees
 * the lock.
 */
package app.sync

import java.io.File
import java.io.FileOutputStream
import java.nio.channels.FileChannel

internal class LockFile(
    filename: String,
) {
    private val path = "$filename.lck"

    private var channel: FileChannel? = null

    fun acquire() {
        if (channel != null) return

        try {
            // Parent directories are created first; FileOutputStream then creates the file or
            // truncates an existing one.
            channel = File(path).also {
                it.parentFile?.mkdirs()
            }.let {
                FileOutputStream(it).channel
            }
            // lock() blocks until no other process holds a lock on the file.
            channel?.lock()
        } catch (throwable: Throwable) {
            // On failure the channel is closed and reset so that a later acquire can try again.
            channel?.close()
            channel = null
            throw IllegalStateException("Unable to lock file: '$path'.", throwable)
        }
    }

    fun release() {
        val channel = channel ?: return

        try {
            channel.close()
        } finally {
            // The field is cleared even if close throws, so the next acquire opens a new channel.
            this.channel = null
        }
    }
}
