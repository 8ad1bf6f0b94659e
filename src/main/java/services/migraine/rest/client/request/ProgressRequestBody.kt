/*
 * Wraps an OkHttp RequestBody so that writing it reports upload progress as a whole percentage
 * through a callback. Content type and length come from the delegate. writeTo passes the
 * delegate's bytes through a counting sink and calls onProgress only when the percentage changes.
 */
package services.migraine.rest.client.request

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (percent: Int) -> Unit
) : RequestBody() {

    /**
     * A delegate that throws when asked for its length is treated as having unknown length, -1.
     */
    override fun contentLength(): Long =
        try {
            delegate.contentLength()
        } catch (e: Exception) {
            -1L
        }

    override fun contentType(): MediaType? = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {
        val totalBytes = contentLength()
        if (totalBytes <= 0L) {
            // Fall back to writing directly if content length is unknown or zero
            delegate.writeTo(sink)
            return
        }

        val countingSink = object : ForwardingSink(sink) {
            var bytesWritten = 0L
            var lastPercent = 0

            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                bytesWritten += byteCount
                // Integer division truncates, so 250 of 1000 bytes gives 25.
                val percent = ((bytesWritten * 100) / totalBytes).toInt()
                // lastPercent starts at 0, so 0 percent is never reported.
                if (percent != lastPercent) {
                    lastPercent = percent
                    onProgress(percent)
                }
            }
        }

        // Buffering lets the delegate write in small pieces while progress is counted on the
        // chunks that reach countingSink.
        val bufferedProgressSink = countingSink.buffer()
        delegate.writeTo(bufferedProgressSink)
        // Flushing pushes the remaining buffered bytes through countingSink, so the last
        // percentage is reported before writeTo returns.
        bufferedProgressSink.flush()
    }
}
