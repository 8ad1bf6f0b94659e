package app.logging2

import android.util.Log
import com.sendbird.android.internal.log.InternalLogLevel
import java.util.Locale
import kotlin.math.min

/**
 * An implementation of `LogSink` that prints the log message to the `logcat`
 * in chunks, so that Android does not truncate long log messages.
 *
 * The message is split into chunks of at most [ANDROID_CHUNK_LOG_SIZE]
 * characters. Each chunk is logged with the appropriate level.
 *
 * @see Log
 */
class ChunkedLogPrinter : LogSink {

    /**
     * Logs the given message with the given level and tag. The message is split
     * into chunks, if required.
     *
     * @param level the log level
     * @param tag the log tag
     * @param msg the log message
     * @return the sum of the values returned by the `Log` calls
     */
    override fun log(level: InternalLogLevel, tag: String, msg: String): Int {
        var total = 0
        var start = 0
        var index = 0
        // An empty message skips the loop, so nothing reaches logcat and the method returns 0.
        while (start < msg.length) {
            // Only the last chunk can be shorter than the limit: a 4500-character message is
            // written as 2000, 2000 and 500 characters, the second and third tagged Cont(1) and
            // Cont(2).
            val size = min(msg.length - start, ANDROID_CHUNK_LOG_SIZE)
            total += writeChunk(level, tag, msg, start, size, index)
            index++
            start += size
        }
        return total
    }

    companion object {
        private const val ANDROID_CHUNK_LOG_SIZE = 2000

        private fun writeChunk(level: InternalLogLevel, tag: String, message: String, start: Int, size: Int, index: Int): Int {
            val logMessage = buildString {
                // Every chunk after the first is marked as a continuation.
                if (index > 0) append("Cont(%d) ".format(Locale.US, index))
                append(message.substring(start, start + size))
            }

            return when (level) {
                InternalLogLevel.VERBOSE -> Log.v(tag, logMessage)
                // DEV and INTERNAL have no logcat priority of their own, so they go out at debug
                // level.
                InternalLogLevel.DEBUG, InternalLogLevel.DEV, InternalLogLevel.INTERNAL -> Log.d(tag, logMessage)
                InternalLogLevel.INFO -> Log.i(tag, logMessage)
                InternalLogLevel.WARN -> Log.w(tag, logMessage)
                InternalLogLevel.ERROR -> Log.e(tag, logMessage)
                else -> throw IllegalArgumentException("unexpected level %s in print.".format(level))
            }
        }
    }
}
