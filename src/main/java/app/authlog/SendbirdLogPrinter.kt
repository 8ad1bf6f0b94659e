/*
 * Writes auth log messages to Android's Log, split so that no single Log call carries more than
 * 2000 characters of the message. log walks the message from start to end and passes each slice,
 * with its index, to printChunk. printChunk prefixes every slice after the first with a
 * continuation marker and picks the Log method from the level. The values the Log calls return are
 * added up and returned.
 */
package app.authlog

import android.util.Log
import com.sendbird.android.auth.log.AuthInternalLogLevel
import java.util.Locale
import kotlin.math.min

class SendbirdLogPrinter : AuthLogger {
    // Splits long messages into chunks of at most LOG_LINE_LENGTH characters.
    override fun log(level: AuthInternalLogLevel, tag: String, msg: String): Int {
        // Running total of what each Log call returns; an empty message makes no call, so the
        // result is 0.
        var printed = 0
        var position = 0
        var continuation = 0
        while (position < msg.length) {
            val remainingChars = msg.length - position
            val charsToPrint = min(remainingChars, LOG_LINE_LENGTH)
            // continuation++ passes the current index and then bumps it, so a 4500-character
            // message prints parts 0, 1 and 2 with lengths 2000, 2000 and 500.
            printed += printChunk(level, tag, msg, position, charsToPrint, continuation++)
            position += charsToPrint
        }
        return printed
    }

    companion object {
        private const val LOG_LINE_LENGTH = 2000

        private fun printChunk(
            level: AuthInternalLogLevel,
            tag: String,
            msg: String,
            start: Int,
            length: Int,
            part: Int
        ): Int {
            val sb = StringBuilder()
            // Part 0 prints bare and later parts start with "Cont(1) ", "Cont(2) " and so on;
            // Locale.US pins the digit format.
            if (part > 0) sb.append(String.format(Locale.US, "Cont(%d) ", part))
            sb.append(msg.substring(start, start + length))
            return when (level) {
                AuthInternalLogLevel.VERBOSE -> Log.v(tag, sb.toString())
                // These three levels all go to debug priority.
                AuthInternalLogLevel.DEBUG,
                AuthInternalLogLevel.DEV,
                AuthInternalLogLevel.INTERNAL -> Log.d(tag, sb.toString())
                AuthInternalLogLevel.INFO -> Log.i(tag, sb.toString())
                AuthInternalLogLevel.WARN -> Log.w(tag, sb.toString())
                AuthInternalLogLevel.ERROR -> Log.e(tag, sb.toString())
                else -> throw IllegalArgumentException(String.format("unexpected level %s in print.", level))
            }
        }
    }
}
