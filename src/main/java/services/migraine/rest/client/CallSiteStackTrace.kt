package services.migraine.rest.client

// Frames of retrofit2 and reflective dispatch that sit between the API caller
// and the adapter; they are trimmed from the top of the marker's stack.
private val PLUMBING_PACKAGES = listOf(
    "retrofit2.",              // retrofit internals
    "java.lang.reflect.",      // java.lang.reflect.Method.invoke
    "jdk.internal.reflect."    // jdk.internal.reflect.* on some runtimes
)

private const val ADAPTER_CLASS = "services.migraine.rest.client.SafeCallAdapter"

/**
 * [marker] was captured when the call was adapted. Skips the leading plumbing
 * frames and returns everything from the first non-plumbing frame downward.
 * If the first frame is already not plumbing, or every frame is plumbing,
 * returns the marker's frames as-is.
 */
fun callSiteFramesOf(marker: Throwable): Array<StackTraceElement> {
    val frames = marker.stackTrace
    // Index of the first frame that is not plumbing.
    val first = frames.indexOfFirst { !isPlumbing(it) }
    // first is 0 when nothing is trimmed and -1 when every frame is plumbing; both return the
    // frames unchanged. E.g. [adapter, retrofit2, $Proxy, caller] gives first 3, keeping caller
    // onward.
    return if (first > 0) frames.copyOfRange(first, frames.size) else frames
}

// The SafeCallAdapter itself and its nested classes must also be skipped.
private fun isAdapter(frame: StackTraceElement) =
    frame.className == ADAPTER_CLASS || frame.className.startsWith("$ADAPTER_CLASS$")

/**
 * Matches dynamic proxy class names such as "$Proxy12".
 */
private const val PROXY_MARKER = "\$Proxy"

private fun isPlumbing(frame: StackTraceElement) =
    isAdapter(frame) || PLUMBING_PACKAGES.any { frame.className.startsWith(it) } || frame.className.contains(PROXY_MARKER)

/**
 * Returns [this] with its stack trace replaced by the call-site frames of [marker].
 */
fun <T : Throwable> T.withCallSiteOf(marker: Throwable): T {
    // Only the frames change; message and cause are kept.
    stackTrace = callSiteFramesOf(marker)
    return this
}
