/*
 * Routes log messages at several severity levels to a list of sinks, dropping any whose level
 * order is below the current minimum. The many public overloads, per level and taking a default,
 * string or predefined tag with a plain message, format arguments or a throwable, all end in
 * dispatch, directly or through the vararg variants. Throwables become stack-trace text through
 * throwableToString before joining the message. dispatch checks the level once more and then, for
 * each sink, prefixes the text with a timestamp and the caller's class, method and line, found by
 * walking the current thread's stack past this object's frames. All state (minimum level, sinks,
 * formatter) lives in this single object and is shared by every caller.
 */
package app.authlog

import com.sendbird.android.auth.internal.AuthLogLevel
import com.sendbird.android.auth.log.AuthInternalLogLevel
import com.sendbird.android.auth.log.PredefinedTag
import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Locale

object AuthLogger2 {

    /**
     * Threshold read by isEnabled; starts at WARN, so only levels whose order is at least WARN's
     * pass until the level is changed.
     */
    private var minLevel: AuthInternalLogLevel = AuthInternalLogLevel.WARN

    var level: AuthInternalLogLevel
        get() = minLevel
        set(value) {
            // INTERNAL is stored as VERBOSE, so minLevel never holds INTERNAL and internalLog is
            // judged against VERBOSE's order instead.
            minLevel = if (value == AuthInternalLogLevel.INTERNAL) AuthInternalLogLevel.VERBOSE else value
        }

    /**
     * Every message that passes the level check is sent to each sink in list order; the list
     * starts with a single printer.
     */
    private val sinks: MutableCollection<AuthLogger> = mutableListOf(
        DefaultLogPrinter(),
    )

    /**
     * When true, dispatch walks the stack for every sink to build the caller prefix; nothing shown
     * here sets it to false.
     */
    private var includeCallerInfo: Boolean = true

    private val defaultTag: PredefinedTag = PredefinedTag.DEFAULT

    /**
     * Extra class names treated as logger frames when callerInfo searches for the caller.
     */
    private val loggerClassNames: Set<String> = setOf(
        AuthLogger2::class.java.name
    )

    /**
     * SimpleDateFormat is not thread-safe, so callerInfo locks on this instance while formatting.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun d(message: String?, vararg formatArgs: Any?) = dt(defaultTag, message, *formatArgs)

    @JvmStatic
    fun dev(format: String, vararg args: Any?) = devFormattedWithTag(defaultTag, format, *args)

    @JvmStatic
    fun devt(tag: String, throwable: Throwable?) {
        val message = throwableToString(throwable)
        devFormatted(tag, message)
    }

    @JvmStatic
    fun dt(tag: String, throwable: Throwable?) {
        // With no vararg arguments, Kotlin picks the exact dt(String, String?) overload, so the
        // stack-trace text is passed through unformatted.
        dt(tag, throwableToString(throwable))
    }

    /** Error logging helpers **/
    @JvmStatic
    fun e(message: String?, vararg formatArgs: Any?) = et(defaultTag, message, *formatArgs)

    @JvmStatic
    fun et(tag: String, throwable: Throwable?) {
        val message = throwableToString(throwable)
        et(tag, message)
    }

    @JvmStatic
    fun i(message: String?, vararg formatArgs: Any?) = it(defaultTag, message, *formatArgs)

    @JvmStatic
    fun internalLog(msg: String) = internalLog(PredefinedTag.DEFAULT, msg)

    @JvmStatic
    fun it(tag: String, throwable: Throwable?) {
        val message = throwableToString(throwable)
        it(tag, message)
    }

    @JvmStatic
    fun v(format: String, vararg args: Any?) = verboseFormattedWithTag(defaultTag, format, *args)

    @JvmStatic
    fun vt(tag: String, throwable: Throwable?) {
        val message = throwableToString(throwable)
        verboseFormatted(tag, message)
    }

    @JvmStatic
    fun w(message: String?, vararg formatArgs: Any?) = wt(defaultTag, message, *formatArgs)

    @JvmStatic
    fun wt(tag: String, throwable: Throwable?) {
        val message = throwableToString(throwable)
        wt(tag, message)
    }

    @JvmStatic
    fun d(message: String?) = dt(defaultTag, message)

    @JvmStatic
    fun dev(message: String?) = devLogWithTag(defaultTag, message)

    @JvmStatic
    fun devt(tag: String, message: String?, throwable: Throwable?) {
        // A null message becomes the text null here, so the result reads null, a newline, then the
        // trace; a null throwable leaves only the message and a newline.
        val body = message + "\n" + throwableToString(throwable)
        devFormatted(tag, body)
    }

    @JvmStatic
    fun dt(tag: String, message: String?, throwable: Throwable?) {
        val body = message + "\n" + throwableToString(throwable)
        dt(tag, body)
    }

    @JvmStatic
    fun e(message: String?) = et(defaultTag, message)

    @JvmStatic
    fun et(tag: String, message: String?, throwable: Throwable?) {
        // Goes through the formatting overload, so a message of "failed" with an IOException
        // yields "failed", a newline, then the trace; percent signs inside the message are not
        // treated as format codes because it is an argument.
        et(tag, "%s\n%s", message, throwableToString(throwable))
    }

    @JvmStatic
    fun i(throwable: Throwable?) = it(defaultTag, throwable)

    @JvmStatic
    fun internalLog(tag: PredefinedTag, msg: String) {
        val level = AuthInternalLogLevel.INTERNAL
        // minLevel is never INTERNAL, so this passes only if INTERNAL's order is at least that of
        // the current threshold.
        if (!isEnabled(level)) return
        dispatch(tag.tag(), level, msg)
    }

    @JvmStatic
    fun it(tag: String, message: String?, throwable: Throwable?) {
        val body = message + "\n" + throwableToString(throwable)
        it(tag, body)
    }

    @JvmStatic
    fun v(throwable: Throwable?) = vt(defaultTag, throwable)

    @JvmStatic
    fun vt(tag: String, message: String?, throwable: Throwable?) {
        val body = message + "\n" + throwableToString(throwable)
        verboseFormatted(tag, body)
    }

    @JvmStatic
    fun w(message: String?) = wt(defaultTag, message)

    @JvmStatic
    fun wt(tag: String, message: String?, throwable: Throwable?) {
        val body = message + "\n" + throwableToString(throwable)
        wt(tag, body)
    }

    @JvmStatic
    fun d(throwable: Throwable?) = dt(defaultTag, throwable)

    @JvmStatic
    fun dev(throwable: Throwable?) = devt(defaultTag, throwable)

    @JvmStatic
    fun devt(tag: PredefinedTag, throwable: Throwable?) = devt(tag.tag(), throwable)

    @JvmStatic
    fun dt(tag: String, message: String?, vararg args: Any?) {
        val level = AuthInternalLogLevel.DEBUG
        if (!isEnabled(level)) return
        // Formatting happens only when there are arguments and a message; a null message is passed
        // on as null and later becomes an empty body.
        val resolved = if (args.isNotEmpty() && message != null) String.format(message, *args) else message
        dispatch(tag, level, resolved)
    }

    @JvmStatic
    fun e(throwable: Throwable?) = et(defaultTag, throwable)

    @JvmStatic
    fun et(tag: String, message: String?, vararg args: Any?) {
        val level = AuthInternalLogLevel.ERROR
        if (!isEnabled(level)) return
        val resolved = if (args.isNotEmpty() && message != null) String.format(message, *args) else message
        dispatch(tag, level, resolved)
    }

    @JvmStatic
    fun i(message: String?, throwable: Throwable?) = it(defaultTag, message, throwable)

    @JvmStatic
    fun it(tag: String, message: String?, vararg args: Any?) {
        val level = AuthInternalLogLevel.INFO
        if (!isEnabled(level)) return
        val resolved = if (args.isNotEmpty() && message != null) String.format(message, *args) else message
        dispatch(tag, level, resolved)
    }

    @JvmStatic
    fun v(message: String?, throwable: Throwable?) = vt(defaultTag, message, throwable)

    @JvmStatic
    fun vt(tag: String, message: String?) {
        val level = AuthInternalLogLevel.VERBOSE
        // No early check here; dispatch applies isEnabled itself, so a disabled VERBOSE message is
        // still dropped.
        dispatch(tag, level, message)
    }

    @JvmStatic
    fun w(throwable: Throwable?) = wt(defaultTag, throwable)

    @JvmStatic
    fun wt(tag: String, message: String?, vararg args: Any?) {
        val level = AuthInternalLogLevel.WARN
        if (!isEnabled(level)) return
        // Formats only when args are given, like the other levels, so a literal % is logged unchanged.
        val resolved = if (args.isNotEmpty() && message != null) String.format(message, *args) else message
        dispatch(tag, level, resolved)
    }

    @JvmStatic
    fun d(message: String?, throwable: Throwable?) = dt(defaultTag, message, throwable)

    @JvmStatic
    fun dev(message: String?, throwable: Throwable?) = devt(defaultTag, message, throwable)

    @JvmStatic
    fun devt(tag: PredefinedTag, message: String?, throwable: Throwable?) = devt(tag.tag(), message, throwable)

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) = et(defaultTag, message, throwable)

    /**
     * Returns null when no frame of this object is found or nothing follows it, which leaves
     * dispatch with an empty prefix.
     */
    private fun callerInfo(elements: Array<StackTraceElement>): String? {
        val loggerPackage = AuthLogger2::class.java.name
        var afterLoggerIdx = -1
        var found = false

        // The caller is the first frame after this logger's own frames.
        for (i in elements.indices) {
            val candidate = elements[i]
            val className = candidate.className
            // Holds the full class name, not a package, so the first exact match (ignoring case)
            // marks where this object's frames begin.
            if (className.equals(loggerPackage, ignoreCase = true)) {
                found = true
            }
            if (found) {
                // startsWith also skips nested and lambda classes such as AuthLogger2$..., so the
                // caller is the first frame from another class.
                if (className.startsWith(loggerPackage) || loggerClassNames.contains(className)) {
                    continue
                }
                afterLoggerIdx = i
                break
            }
        }

        val caller = if (afterLoggerIdx >= 0) elements[afterLoggerIdx] else null
        caller ?: return null

        val callerClassName = caller.className
        val callerPathSegments = callerClassName.split(".")
        // Keeps only the simple name after the last dot, e.g. com.example.Foo becomes Foo; nested
        // classes keep their $ suffix.
        val callerClass = callerPathSegments[callerPathSegments.size - 1]
        val callerMethod = caller.methodName
        val callerLineNumber = caller.lineNumber
        val time = synchronized(timeFormat) { timeFormat.format(System.currentTimeMillis()) }
        return "[$time $callerClass:$callerMethod():$callerLineNumber]"
    }

    @JvmStatic
    fun vt(tag: PredefinedTag, throwable: Throwable?) = vt(tag.tag(), throwable)

    @JvmStatic
    fun w(message: String?, throwable: Throwable?) = wt(defaultTag, message, throwable)

    @JvmStatic
    fun vt(tag: PredefinedTag, message: String?, throwable: Throwable?) = vt(tag.tag(), message, throwable)

    fun devLog(tag: String, message: String?) {
        val level = AuthInternalLogLevel.DEV
        if (!isEnabled(level)) return
        dispatch(tag, level, message)
    }

    @JvmStatic
    fun vt(tag: PredefinedTag, message: String?) = vt(tag.tag(), message)

    @JvmStatic
    fun wt(tag: String, message: String?) {
        val level = AuthInternalLogLevel.WARN
        dispatch(tag, level, message)
    }

    @JvmStatic
    fun dt(tag: String, message: String?) {
        val level = AuthInternalLogLevel.DEBUG
        dispatch(tag, level, message)
    }

    @JvmStatic
    fun et(tag: String, message: String?) {
        val level = AuthInternalLogLevel.ERROR
        dispatch(tag, level, message)
    }

    @JvmStatic
    fun it(tag: String, message: String?) {
        val level = AuthInternalLogLevel.INFO
        dispatch(tag, level, message)
    }

    @JvmStatic
    fun wt(tag: PredefinedTag, throwable: Throwable?) = wt(tag.tag(), throwable)

    @JvmStatic
    fun dt(tag: PredefinedTag, throwable: Throwable?) = dt(tag.tag(), throwable)

    @JvmStatic
    fun et(tag: PredefinedTag, throwable: Throwable?) = et(tag.tag(), throwable)

    @JvmStatic
    fun it(tag: PredefinedTag, throwable: Throwable?) = it(tag.tag(), throwable)

    @JvmStatic
    fun wt(tag: PredefinedTag, message: String?, throwable: Throwable?) = wt(tag.tag(), message, throwable)

    @JvmStatic
    fun dt(tag: PredefinedTag, message: String?, throwable: Throwable?) = dt(tag.tag(), message, throwable)

    @JvmStatic
    fun et(tag: PredefinedTag, message: String?, throwable: Throwable?) = et(tag.tag(), message, throwable)

    @JvmStatic
    fun it(tag: PredefinedTag, message: String?, throwable: Throwable?) = it(tag.tag(), message, throwable)

    @JvmStatic
    fun wt(tag: PredefinedTag, message: String?, vararg args: Any?) = wt(tag.tag(), message, *args)

    @JvmStatic
    fun dt(tag: PredefinedTag, message: String?, vararg args: Any?) = dt(tag.tag(), message, *args)

    @JvmStatic
    fun et(tag: PredefinedTag, message: String?, vararg args: Any?) = et(tag.tag(), message, *args)

    @JvmStatic
    fun it(tag: PredefinedTag, message: String?, vararg args: Any?) = it(tag.tag(), message, *args)

    @JvmStatic
    fun wt(tag: PredefinedTag, message: String?) = wt(tag.tag(), message)

    @JvmStatic
    fun dt(tag: PredefinedTag, message: String?) = dt(tag.tag(), message)

    @JvmStatic
    fun et(tag: PredefinedTag, message: String?) = et(tag.tag(), message)

    @JvmStatic
    fun it(tag: PredefinedTag, message: String?) = it(tag.tag(), message)

    private fun callerPrefix(): String {
        // Called from inside dispatch, so the stack holds Thread and this object's frames first,
        // which callerInfo skips over.
        val stack = Thread.currentThread().stackTrace
        return callerInfo(stack) ?: ""
    }

    private fun dispatch(tag: String, level: AuthInternalLogLevel, message: String?) {
        // Each public path may already have checked; repeating it here covers the overloads that
        // call dispatch without checking.
        if (!isEnabled(level)) return
        for (sink in sinks) {
            // Built inside the loop, so each sink triggers its own stack walk and timestamp; when
            // callerInfo returns null the text starts with a lone space.
            val suffix = if (includeCallerInfo) callerPrefix() + " " else ""
            // A null message is logged as an empty body after the prefix.
            sink.log(level, tag, suffix + (message ?: ""))
        }
    }

    private fun stackTraceString(throwable: Throwable): String {
        // Stack traces caused by an unknown host are not logged.
        var cause: Throwable? = throwable
        // Walks the whole cause chain, so an UnknownHostException at any depth empties the result,
        // and callers then log only their message.
        while (cause != null) {
            if (cause is UnknownHostException) return ""
            cause = cause.cause
        }
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        // Printing to a StringWriter captures the full trace, including causes, as one string.
        throwable.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    fun devLogWithTag(tag: PredefinedTag, message: String?) = devLog(tag.tag(), message)

    fun devFormattedWithTag(tag: PredefinedTag, format: String, vararg args: Any?) = devFormatted(tag.tag(), format, *args)

    fun devFormatted(tag: String, format: String, vararg args: Any?) {
        val level = AuthInternalLogLevel.DEV
        if (!isEnabled(level)) return
        // Without arguments the format is logged as-is, so a literal % does not throw.
        val resolved = if (args.isNotEmpty()) String.format(format, *args) else format
        dispatch(tag, level, resolved)
    }

    fun throwableToString(throwable: Throwable?): String =
        if (throwable == null) "" else stackTraceString(throwable)

    /**
     * A level passes when its order is at least the threshold's; with orders 1, 2, 3 and a
     * threshold of 2, orders 2 and 3 pass.
     */
    fun isEnabled(level: AuthInternalLogLevel): Boolean = level.order >= minLevel.order

    fun logOnlyMostDetailedLevel(
        tag: PredefinedTag = PredefinedTag.DEFAULT,
        vararg logs: Pair<AuthInternalLogLevel, String?>
    ) {
        // Of the enabled entries only the one with the smallest order is sent; with orders 1 and 3
        // and a threshold of 2, just the order-3 text is logged. Nothing is logged when no entry
        // is enabled, and on a tie the first one wins.
        logs.asSequence()
            .filter { isEnabled(it.first) }
            .minByOrNull { it.first.order }
            ?.let { item -> dispatch(tag.tag(), item.first, item.second) }
    }

    fun setLevel(value: AuthLogLevel) {
        // Goes through the level setter, so the INTERNAL-to-VERBOSE mapping applies to the
        // converted value as well.
        this.level = AuthInternalLogLevel.a(value)
    }

    fun verboseFormattedWithTag(tag: PredefinedTag, format: String, vararg args: Any?) =
        verboseFormatted(tag.tag(), format, *args)

    fun verboseFormatted(tag: String, format: String, vararg args: Any?) {
        val level = AuthInternalLogLevel.VERBOSE
        if (!isEnabled(level)) return
        // Same rule as devFormatted: the format is used unchanged when no arguments are given.
        val resolved = if (args.isNotEmpty()) String.format(format, *args) else format
        dispatch(tag, level, resolved)
    }
}
