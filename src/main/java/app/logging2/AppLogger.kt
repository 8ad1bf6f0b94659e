/*
 * Routes every log call through one private dispatch step that drops messages below a minimum
 * level and sends the rest to each registered sink. The many overloads differ only in how they
 * build the message: a tag string, a PredefinedTag turned into its tag() string, or the default
 * tag; optional format arguments; and an optional Throwable rendered as stack-trace text. When
 * enabled is true, dispatch walks the current thread's stack to prefix the message with the
 * caller's time, class, method and line. The minimum level, the enabled flag, the sink list and
 * the timestamp formatter are shared by all callers; setMinLevel changes filtering for every later
 * call.
 */
package app.logging2

import com.sendbird.android.LogLevel
import com.sendbird.android.internal.log.InternalLogLevel
import com.sendbird.android.internal.log.PredefinedTag
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.JvmStatic

@Suppress("unused")
object AppLogger {
    /**
     * When true, dispatch puts the caller-location prefix in front of every message.
     */
    private var enabled: Boolean = true

    /**
     * Every message that passes the level filter is given to each sink in this collection,
     * starting with a single ChunkedLogPrinter.
     */
    private val sinks: MutableCollection<LogSink> =  mutableListOf(ChunkedLogPrinter())

    private val defaultTag = PredefinedTag.DEFAULT

    /**
     * Stack frames whose class name is in this set are skipped when formatCallerInfo looks for the
     * caller.
     */
    private val loggerClassNames: Set<String> = setOf(AppLogger::class.java.name)

    /**
     * SimpleDateFormat is not thread-safe, so formatCallerInfo serializes its use of this shared
     * instance.
     */
    private val timestampFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun d(s: String?, vararg args: Any?) {
        dt(defaultTag, s, *args)
    }

    @JvmStatic
    fun dev(format: String, vararg args: Any?) {
        devWithTagFormatted(defaultTag, format, *args)
    }

    @JvmStatic
    fun devt(tag: String, e: Throwable?) {
        // The trace text is passed as a format string with no args, so devFormatted sends it
        // unchanged without calling format.
        devFormatted(tag, throwableText(e))
    }

    @JvmStatic
    fun dt(tag: String, e: Throwable?) {
        dt(tag, throwableText(e))
    }

    @JvmStatic
    fun e(s: String?, vararg args: Any?) {
        et(defaultTag, s, *args)
    }

    @JvmStatic
    fun et(tag: String, e: Throwable?) {
        et(tag, throwableText(e))
    }

    @JvmStatic
    fun i(s: String?, vararg args: Any?) {
        it(defaultTag, s, *args)
    }

    @JvmStatic
    fun internalLog(msg: String) {
        internalLog(PredefinedTag.DEFAULT, msg)
    }

    @JvmStatic
    fun it(tag: String, e: Throwable?) {
        it(tag, throwableText(e))
    }

    @JvmStatic
    fun v(format: String, vararg args: Any?) {
        verboseWithTagFormatted(defaultTag, format, *args)
    }

    @JvmStatic
    fun vt(tag: String, e: Throwable?) {
        verboseFormatted(tag, throwableText(e))
    }

    @JvmStatic
    fun w(s: String?, vararg args: Any?) {
        wt(defaultTag, s, *args)
    }

    @JvmStatic
    fun wt(tag: String, e: Throwable?) {
        wt(tag, throwableText(e))
    }

    @JvmStatic
    fun d(s: String?) {
        dt(defaultTag, s)
    }

    @JvmStatic
    fun dev(s: String?) {
        devWithTag(defaultTag, s)
    }

    @JvmStatic
    fun devt(tag: String, s: String?, e: Throwable?) {
        // A null s is concatenated as the text "null". The message then ends with a newline and
        // the trace, or an empty string when there is no trace.
        devFormatted(tag, s + "\n" + throwableText(e))
    }

    @JvmStatic
    fun dt(tag: String, s: String?, e: Throwable?) {
        dt(tag, s + "\n" + throwableText(e))
    }

    @JvmStatic
    fun e(s: String?) {
        et(defaultTag, s)
    }

    @JvmStatic
    fun et(tag: String, s: String?, e: Throwable?) {
        // Formats with "%s\n%s" instead of concatenating, so any percent signs in s or in the
        // trace are not read as format specifiers.
        et(tag, "%s\n%s", s, throwableText(e))
    }

    @JvmStatic
    fun i(e: Throwable?) {
        it(defaultTag, e)
    }

    @JvmStatic
    fun internalLog(tag: PredefinedTag, msg: String) {
        // INTERNAL is checked against the minimum like any level; setMinLevel never stores
        // INTERNAL as the minimum.
        val logLevel = InternalLogLevel.INTERNAL
        if (isLoggable(logLevel)) {
            dispatch(tag.tag(), logLevel, msg)
        }
    }

    @JvmStatic
    fun it(tag: String, s: String?, e: Throwable?) {
        it(tag, s + "\n" + throwableText(e))
    }

    @JvmStatic
    fun v(e: Throwable?) {
        vt(defaultTag, e)
    }

    @JvmStatic
    fun vt(tag: String, s: String?, e: Throwable?) {
        verboseFormatted(tag, s + "\n" + throwableText(e))
    }

    @JvmStatic
    fun w(s: String?) {
        wt(defaultTag, s)
    }

    @JvmStatic
    fun wt(tag: String, s: String?, e: Throwable?) {
        wt(tag, s + "\n" + throwableText(e))
    }

    @JvmStatic
    fun d(e: Throwable?) {
        dt(defaultTag, e)
    }

    @JvmStatic
    fun dev(e: Throwable?) {
        devt(defaultTag, e)
    }

    @JvmStatic
    fun devt(tag: PredefinedTag, e: Throwable?) {
        devt(tag.tag(), e)
    }

    @JvmStatic
    fun dt(tag: String, s: String?, vararg args: Any?) {
        val logLevel = InternalLogLevel.DEBUG
        if (isLoggable(logLevel)) {
            // Calls format only when args is non-empty, so a message with a literal "%" and no
            // args passes through unchanged. A null s stays null and dispatch turns it into an
            // empty string.
            val msg = if (args.isNotEmpty()) s?.format(*args) else s
            dispatch(tag, logLevel, msg)
        }
    }

    @JvmStatic
    fun e(e: Throwable?) {
        et(defaultTag, e)
    }

    @JvmStatic
    fun et(tag: String, s: String?, vararg args: Any?) {
        val logLevel = InternalLogLevel.ERROR
        if (isLoggable(logLevel)) {
            val msg = if (args.isNotEmpty()) s?.format(*args) else s
            dispatch(tag, logLevel, msg)
        }
    }

    @JvmStatic
    fun i(s: String?, e: Throwable?) {
        it(defaultTag, s, e)
    }

    @JvmStatic
    fun it(tag: String, s: String?, vararg args: Any?) {
        val logLevel = InternalLogLevel.INFO
        if (isLoggable(logLevel)) {
            val msg = if (args.isNotEmpty()) s?.format(*args) else s
            dispatch(tag, logLevel, msg)
        }
    }

    @JvmStatic
    fun v(s: String?, e: Throwable?) {
        vt(defaultTag, s, e)
    }

    @JvmStatic
    fun vt(tag: String, s: String?) {
        // No level check happens here because dispatch repeats it. The same holds for the other
        // single-string wt, dt, et and it overloads.
        dispatch(tag, InternalLogLevel.VERBOSE, s)
    }

    @JvmStatic
    fun w(e: Throwable?) {
        wt(defaultTag, e)
    }

    @JvmStatic
    fun wt(tag: String, s: String?, vararg args: Any?) {
        val logLevel = InternalLogLevel.WARN
        if (isLoggable(logLevel)) {
            // Unlike the other levels, this always passes s through format, even when args is
            // empty.
            dispatch(tag, logLevel, s?.format(*args))
        }
    }

    @JvmStatic
    fun d(s: String?, e: Throwable?) {
        dt(defaultTag, s, e)
    }

    fun setMinLevel(value: LogLevel) {
        // Delegates to the InternalLogLevel overload, so the INTERNAL-to-VERBOSE rule applies here
        // too.
        setMinLevel(InternalLogLevel.a(value))
    }

    @JvmStatic
    fun dev(s: String?, e: Throwable?) {
        devt(defaultTag, s, e)
    }

    @JvmStatic
    fun devt(tag: PredefinedTag, s: String?, e: Throwable?) {
        devt(tag.tag(), s, e)
    }

    @JvmStatic
    fun e(s: String?, e: Throwable?) {
        et(defaultTag, s, e)
    }

    // Finds the first stack frame outside the logger and formats it as "[time Class:method():line]".
    private fun formatCallerInfo(elements: Array<StackTraceElement>): String? {
        val loggerNameLower = AppLogger::class.java.name
        var foundLoggerSection = false
        var caller: StackTraceElement? = null
        for (el in elements) {
            val className = el.className
            // The search only starts after a frame of this exact class name, compared
            // case-insensitively. Frames from Thread.getStackTrace and other code above the logger
            // are therefore ignored.
            if (className.equals(loggerNameLower, ignoreCase = true)) foundLoggerSection = true
            if (foundLoggerSection) {
                if (!className.startsWith(loggerNameLower) && className !in loggerClassNames) {
                    caller = el
                    break
                }
            }
        }
        // This returns null when no logger frame appears or nothing follows it; currentCallerInfo
        // then uses an empty string.
        if (caller == null) return null
        val clsName = caller.className
        val parts = clsName.split(".")
        // Keeps only the text after the last dot, so "com.x.MainActivity" yields "MainActivity"
        // and the prefix looks like "[12:03:04.567 MainActivity:onCreate():42]".
        val simpleClass = parts[parts.size - 1]
        val method = caller.methodName
        val line = caller.lineNumber
        val time = synchronized(timestampFormat) { timestampFormat.format(System.currentTimeMillis()) }
        return "[$time $simpleClass:$method():$line]"
    }

    @JvmStatic
    fun vt(tag: PredefinedTag, e: Throwable?) {
        vt(tag.tag(), e)
    }

    @JvmStatic
    fun w(s: String?, e: Throwable?) {
        wt(defaultTag, s, e)
    }

    @JvmStatic
    fun vt(tag: PredefinedTag, s: String?, e: Throwable?) {
        vt(tag.tag(), s, e)
    }

    fun devIfEnabled(tag: String, s: String?) {
        val logLevel = InternalLogLevel.DEV
        if (isLoggable(logLevel)) {
            // The level is checked here and again in dispatch; both checks use the same minLevel.
            dispatch(tag, logLevel, s)
        }
    }

    @JvmStatic
    fun vt(tag: PredefinedTag, s: String?) {
        vt(tag.tag(), s)
    }

    @JvmStatic
    fun wt(tag: String, s: String?) {
        dispatch(tag, InternalLogLevel.WARN, s)
    }

    @JvmStatic
    fun dt(tag: String, s: String?) {
        dispatch(tag, InternalLogLevel.DEBUG, s)
    }

    @JvmStatic
    fun et(tag: String, s: String?) {
        dispatch(tag, InternalLogLevel.ERROR, s)
    }

    @JvmStatic
    fun it(tag: String, s: String?) {
        dispatch(tag, InternalLogLevel.INFO, s)
    }

    @JvmStatic
    fun wt(tag: PredefinedTag, e: Throwable?) {
        wt(tag.tag(), e)
    }

    @JvmStatic
    fun dt(tag: PredefinedTag, e: Throwable?) {
        dt(tag.tag(), e)
    }

    @JvmStatic
    fun et(tag: PredefinedTag, e: Throwable?) {
        et(tag.tag(), e)
    }

    @JvmStatic
    fun it(tag: PredefinedTag, e: Throwable?) {
        it(tag.tag(), e)
    }

    @JvmStatic
    fun wt(tag: PredefinedTag, s: String?, e: Throwable?) {
        wt(tag.tag(), s, e)
    }

    @JvmStatic
    fun dt(tag: PredefinedTag, s: String?, e: Throwable?) {
        dt(tag.tag(), s, e)
    }

    @JvmStatic
    fun et(tag: PredefinedTag, s: String?, e: Throwable?) {
        et(tag.tag(), s, e)
    }

    @JvmStatic
    fun it(tag: PredefinedTag, s: String?, e: Throwable?) {
        it(tag.tag(), s, e)
    }

    @JvmStatic
    fun wt(tag: PredefinedTag, s: String?, vararg args: Any?) {
        wt(tag.tag(), s, *args)
    }

    @JvmStatic
    fun dt(tag: PredefinedTag, s: String?, vararg args: Any?) {
        dt(tag.tag(), s, *args)
    }

    @JvmStatic
    fun et(tag: PredefinedTag, s: String?, vararg args: Any?) {
        et(tag.tag(), s, *args)
    }

    @JvmStatic
    fun it(tag: PredefinedTag, s: String?, vararg args: Any?) {
        it(tag.tag(), s, *args)
    }

    @JvmStatic
    fun wt(tag: PredefinedTag, s: String?) {
        wt(tag.tag(), s)
    }

    @JvmStatic
    fun dt(tag: PredefinedTag, s: String?) {
        dt(tag.tag(), s)
    }

    @JvmStatic
    fun et(tag: PredefinedTag, s: String?) {
        et(tag.tag(), s)
    }

    @JvmStatic
    fun it(tag: PredefinedTag, s: String?) {
        it(tag.tag(), s)
    }

    private fun currentCallerInfo(): String {
        val stack = Thread.currentThread().getStackTrace()
        return formatCallerInfo(stack).orEmpty()
    }

    private fun dispatch(tag: String, level: InternalLogLevel, msg: String?) {
        // Public entry points may skip the check, so this test is what enforces the minimum level
        // for every path.
        if (!isLoggable(level)) return
        sinks.forEach { sink ->
            var finalMsg = msg ?: ""
            if (enabled) {
                // The stack is walked again for each sink inside the loop, so the cost grows with
                // the number of sinks.
                val caller = currentCallerInfo()
                finalMsg = "$caller $finalMsg"
            }
            sink.log(level, tag, finalMsg)
        }
    }

    private fun stackTraceToString(e: Throwable): String {
        var cause: Throwable? = e
        while (cause != null) {
            // If any throwable in the cause chain is an UnknownHostException, the whole trace is
            // replaced by an empty string.
            if (cause is UnknownHostException) {
                return ""
            }
            cause = cause.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        // printStackTrace writes the full trace, including causes, into the StringWriter, and
        // flush makes sure all of it is in the buffer before it is read.
        e.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    fun devWithTag(tag: PredefinedTag, s: String?) {
        devIfEnabled(tag.tag(), s)
    }

    fun devWithTagFormatted(tag: PredefinedTag, format: String, vararg args: Any?) {
        devFormatted(tag.tag(), format, *args)
    }

    fun devFormatted(tag: String, format: String, vararg args: Any?) {
        val logLevel = InternalLogLevel.DEV
        if (isLoggable(logLevel)) {
            val msg = if (args.isNotEmpty()) format.format(*args) else format
            dispatch(tag, logLevel, msg)
        }
    }

    fun getMinLevel(): InternalLogLevel {
        return minLevel
    }

    fun throwableText(e: Throwable?): String {
        // A null throwable gives an empty string, so callers that add "\n" before it end with a
        // bare newline.
        return if (e != null) stackTraceToString(e) else ""
    }

    fun isLoggable(level: InternalLogLevel): Boolean {
        // A level passes when its order is at least the minimum's order. With the default WARN,
        // every level whose order is below WARN's is dropped.
        return level.order >= minLevel.order
    }

    /**
     * Sends at most one message: the passing pair with the lowest order. For example, if two pairs
     * pass with orders 2 and 4, only the order-2 text is sent. Ties go to the earlier pair, and
     * nothing is sent when no pair passes or logs is empty.
     */
    fun logOnlyMostDetailedLevel(tag: PredefinedTag = PredefinedTag.DEFAULT, vararg logs: Pair<InternalLogLevel, String>) {
        logs.filter {
            level -> isLoggable(level.first)
        }.minByOrNull {
            level -> level.first.order
        }?.also {
            dispatch(tag.tag(), it.first, it.second)
        }
    }

    // INTERNAL is never kept as the minimum level; it is lowered to VERBOSE.
    fun setMinLevel(value: InternalLogLevel) {
        minLevel = if (value == InternalLogLevel.INTERNAL) InternalLogLevel.VERBOSE else value
    }

    /**
     * Starts at WARN until setMinLevel is called. It is read by every isLoggable check.
     */
    private var minLevel: InternalLogLevel = InternalLogLevel.WARN

    fun verboseWithTagFormatted(tag: PredefinedTag, format: String, vararg args: Any?) {
        verboseFormatted(tag.tag(), format, *args)
    }

    fun verboseFormatted(tag: String, format: String, vararg args: Any?) {
        val logLevel = InternalLogLevel.VERBOSE
        if (isLoggable(logLevel)) {
            // Same rule as the other formatted entry points: the format string is used as-is when
            // no args are given.
            val msg = if (args.isNotEmpty()) format.format(*args) else format
            dispatch(tag, logLevel, msg)
        }
    }
}
