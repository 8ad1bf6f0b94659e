/*
 * Runs work on a named file while holding an in-process ReentrantLock shared by filename and, if
 * requested, an on-disk LockFile. withLock takes the thread lock first and then the file lock. It
 * sends failures to take the file lock to onLockError, and passes failures from onLocked through
 * unchanged.
 */
package app.sync

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class FileLockGuard(
    filename: String,
    withFileLock: Boolean,
) {
    /**
     * Guards built with the same filename get the same ReentrantLock, so they exclude each other
     * within the process.
     */
    private val threadLock = threadLockFor(filename)
    private val fileLock = when {
        withFileLock -> createFileLock(filename)
        else -> null
    }

    fun <T> withLock(
        onLocked: () -> T,
        onLockError: (Throwable) -> Nothing,
    ): T {
        threadLock.withLock {
            var isInitialized = false

            try {
                // Without a file lock the safe call returns null, but also still runs and marks
                // the lock as taken.
                fileLock?.acquire().also { isInitialized = true }
                try {
                    return onLocked()
                } finally {
                    // The file lock is released even when onLocked throws.
                    fileLock?.release()
                }
            } catch (throwable: Throwable) {
                // Failures after the file lock was taken come from onLocked and are rethrown as is
                if (isInitialized) {
                    throw throwable
                }
                // onLockError returns Nothing, so it must throw; the thread lock is still released
                // as that exception leaves withLock.
                onLockError(throwable)
            }
        }
    }

    companion object {
        /**
         * Entries are only ever added, and each access goes through threadLockFor under the
         * companion's monitor.
         */
        private val locksByName = mutableMapOf<String, ReentrantLock>()

        private fun createFileLock(name: String): LockFile {
            return LockFile(name)
        }

        private fun threadLockFor(name: String): ReentrantLock = synchronized(this) {
            locksByName.getOrPut(name) { ReentrantLock() }
        }
    }
}
