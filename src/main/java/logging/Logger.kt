/*
 * Every logging method funnels into write, which takes the pending tag, formats the message and
 * prints one line through android.util.Log. The tag lives in a ThreadLocal, so tags set on
 * different threads do not mix.
 */
package logging

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The app's log. tag(...) sets the tag of the next line only (on this thread); without one the
 * line carries DEFAULT_TAG. A message with arguments is a String.format pattern. logException also
 * records the exception for crash reporting.
 */
object Logger {
    private const val DEFAULT_TAG = "MigraineApp"
    /**
     * Per-thread pending tag; a tag set and never followed by a log call stays until the next line
     * on that thread.
     */
    private val nextTag = ThreadLocal<String?>()

    /**
     * Lets Java callers chain through an instance, as tag and the tag-taking overloads do.
     */
    @JvmField
    val instance: Logger = this

    @JvmStatic
    fun tag(tag: String?): Logger {
        nextTag.set(tag)
        return this
    }

    @JvmStatic
    fun forTag(tag: String?): Logger = tag(tag)

    @JvmStatic
    fun withTag(tag: String?): Logger = tag(tag)

    /**
     * Removes the tag after reading it, so the following line falls back to DEFAULT_TAG.
     */
    private fun takeTag(): String {
        val tag = nextTag.get()
        nextTag.remove()
        return tag ?: DEFAULT_TAG
    }

    /**
     * A null message yields an empty text, even when arguments are given.
     */
    private fun format(message: String?, args: Array<out Any?>): String = when {
        message == null -> ""
        args.isEmpty() -> message
        else -> try {
            String.format(message, *args)
        } catch (e: java.util.IllegalFormatException) {
            // A pattern that does not match its arguments is kept as is with the arguments
            // appended: log("%d items", "x") prints "%d items x" instead of throwing.
            message + " " + args.joinToString()
        }
    }

    private fun write(priority: Int, t: Throwable?, message: String?, args: Array<out Any?>) {
        val tag = takeTag()
        val text = format(message, args)
        // With a throwable the stack trace is added: alone when the text is empty, otherwise after
        // a newline.
        val line = if (t == null) text else if (text.isEmpty()) Log.getStackTraceString(t) else text + "\n" + Log.getStackTraceString(t)
        Log.println(priority, tag, line)
    }

    @JvmStatic
    fun log(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)

    @JvmStatic
    fun logMessage(message: String?) = write(Log.INFO, null, message, emptyArray())

    @JvmStatic
    fun dev(message: String?) = write(Log.VERBOSE, null, message, emptyArray())

    @JvmStatic
    fun d(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)

    @JvmStatic
    fun debug(message: String?, vararg args: Any?) = write(Log.DEBUG, null, message, args)

    @JvmStatic
    fun i(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)

    @JvmStatic
    fun info(message: String?, vararg args: Any?) = write(Log.INFO, null, message, args)

    @JvmStatic
    fun w(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)

    @JvmStatic
    fun warn(message: String?, vararg args: Any?) = write(Log.WARN, null, message, args)

    @JvmStatic
    fun warn(message: String?, t: Throwable?) = write(Log.WARN, t, message, emptyArray())

    @JvmStatic
    fun warn(t: Throwable?, message: String?, vararg args: Any?) = write(Log.WARN, t, message, args)

    @JvmStatic
    fun e(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())

    @JvmStatic
    fun e(t: Throwable?, message: String?, vararg args: Any?) = write(Log.ERROR, t, message, args)

    @JvmStatic
    fun e(message: String?, vararg args: Any?) = write(Log.ERROR, null, message, args)

    @JvmStatic
    fun error(message: String?) = write(Log.ERROR, null, message, emptyArray())

    @JvmStatic
    fun error(t: Throwable?) = write(Log.ERROR, t, null, emptyArray())

    @JvmStatic
    fun error(t: Throwable?, message: String?) = write(Log.ERROR, t, message, emptyArray())

    /**
     * Sets the tag first, so the error line that follows carries it.
     */
    @JvmStatic
    fun error(tag: String?, t: Throwable?) = tag(tag).error(t)

    @JvmStatic
    fun logException(t: Throwable) = logException(t, null)

    @JvmStatic
    fun logException(t: Throwable, message: String?) {
        write(Log.ERROR, t, message, emptyArray())
        // Recorded after the log line is written, so logcat shows the error even if crash
        // reporting is unavailable.
        FirebaseCrashlytics.getInstance().recordException(t)
    }

    @JvmStatic
    fun logException(tag: String?, t: Throwable) = tag(tag).logException(t)
}
