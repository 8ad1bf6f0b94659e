/*
 * Serializes work by name, pairing a ReentrantLock shared by every FileLock with that name in this
 * process with an optional OS lock on a name.lck file for other processes. acquire and release
 * must be paired on the same thread.
 */
package file.lock

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class FileLock(name: String, directory: File?, private val persistent: Boolean) {

    private val lockFile = directory?.let { File(it, "$name.lck") }
    private val threadLock = lockProvider.getLock(name)
    private var channel: FileChannel? = null

    fun acquire(
        persistent: Boolean = this.persistent
    ) {
        threadLock.lock()

        // If the directory is missing or locking fails with an IOException, only the thread lock
        // is held; lock() blocks until any other holder of the file lets go.
        if (persistent) {
            try {
                lockFile?.let {
                    lockFile.parentFile?.mkdirs()
                    val lockChannel = FileOutputStream(lockFile).channel
                    lockChannel.lock()
                    channel = lockChannel
                } ?: throw IOException("No lock directory was provided.")
            } catch (e: IOException) {
                channel = null
            }
        }
    }

    fun release() {
        try {
            channel?.close()
        } catch (e: IOException) {
            // We do nothing
        }
        threadLock.unlock()
    }

    companion object {

        private val lockProvider = LockProvider()
        private val locks = HashMap<String, Lock>()

    }

    private class LockProvider {

        fun getLock(key: String): Lock = synchronized(locks) {
            locks.getOrPut(key) { ReentrantLock() }
        }

    }

}
