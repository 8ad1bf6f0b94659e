/*
 * Builds a multipart/form-data request body from paired header and body lists and reports upload
 * progress while the body is written. The constructor copies both lists and picks a random UUID
 * boundary, which also goes into the content type. contentLength computes the exact byte size of
 * the layout that writeTo emits and stores it in cachedContentLength. writeTo sends all output
 * through CountingSink, which adds each chunk to bytesWritten and passes the chunk size, the
 * running total and the cached size to progressListener. The reported total is therefore only
 * filled in if contentLength ran before writeTo.
 */
package com.sendbird.android.auth.network.commands.api

import java.io.IOException
import java.util.UUID

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import okio.ForwardingSink
import okio.buffer

/**
 * multipart/form-data request body that reports write progress to [progressListener].
 */
@Suppress("unused")
class MultipartRequestBody(
    partHeaders: List<Headers>,
    partBodies: List<RequestBody>,
    private val tag: String?,
    private val progressListener: ApiLatencyReporter?,
) : RequestBody() {
    /**
     * Parts are matched by index, so partBodies must hold at least as many entries as partHeaders,
     * or both loops throw IndexOutOfBoundsException; any extra bodies are ignored.
     */
    private val partHeaders: List<Headers>
    private val partBodies: List<RequestBody>
    private val boundary: ByteString
    private val multipartContentType: MediaType
    /**
     * Total size last computed by contentLength, read only for progress reports; it stays 0 until
     * contentLength completes and is left unchanged when that method returns -1.
     */
    private var cachedContentLength: Long = 0
    /**
     * Running count of bytes that have passed through CountingSink, accumulated across every write
     * of this instance.
     */
    private var bytesWritten: Long = 0

    /**
     * Adds up, for each part, the same pieces writeTo writes: the boundary line, each header line,
     * an optional Content-Type line, a Content-Length line, the blank line, the body and its
     * trailing CRLF, then the closing boundary. Example with a 36-byte boundary, one header "a:
     * b", no content type and a 3-byte body: 40 + 6 + 19 + 7 = 72 for the part, plus 42 for the
     * closing line, gives 114.
     */
    override fun contentLength(): Long {
        val size = partHeaders.size
        var byteCount = 0L
        for (index in 0 until size) {
            val headers: Headers = partHeaders[index]
            val body: RequestBody = partBodies[index]
            val length = body.contentLength()
            // One part of unknown length makes the whole size unknown, and -1 signals that to
            // OkHttp; the cached total is not updated in this case.
            if (length == -1L) {
                return -1
            }

            byteCount += (DASHDASH.size + boundary.size + CRLF.size).toLong()
            for (j in 0 until headers.size) {
                byteCount += (
                    headers.name(j).toByteArray(charset("UTF-8")).size +
                        COLON_SPACE.size +
                        headers.value(j).toByteArray(charset("UTF-8")).size +
                        CRLF.size
                    ).toLong()
            }

            val contentType = body.contentType()
            if (contentType != null) {
                byteCount += (
                    "Content-Type: ".toByteArray(charset("UTF-8")).size +
                        contentType.toString().toByteArray(charset("UTF-8")).size +
                        CRLF.size
                    ).toLong()
            }

            byteCount += ("Content-Length: ".toByteArray(charset("UTF-8")).size + length.toString().toByteArray(charset("UTF-8")).size + CRLF.size).toLong() + (CRLF.size + length + CRLF.size)
        }

        // Closing delimiter: dashes, boundary, dashes, CRLF.
        byteCount += (DASHDASH.size + boundary.size + DASHDASH.size + CRLF.size).toLong()
        cachedContentLength = byteCount
        return byteCount
    }

    override fun contentType(): MediaType {
        return this.multipartContentType
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Writes go into the buffered sink first and reach CountingSink in chunks as the buffer
        // drains, so progress is reported per chunk rather than per write call.
        val countingSink = CountingSink(sink, this)
        val bufferedSink = countingSink.buffer()
        val size = partHeaders.size
        for (part in 0 until size) {
            val headers: Headers = partHeaders[part]
            val body: RequestBody = partBodies[part]
            bufferedSink.write(DASHDASH)
            bufferedSink.write(boundary)
            bufferedSink.write(CRLF)

            var i = 0
            var headerCount = headers.size

            while (i < headerCount) {
                bufferedSink.writeUtf8(headers.name(i))
                    .write(COLON_SPACE)
                    .writeUtf8(headers.value(i))
                    .write(CRLF)
                i++
            }

            val contentType = body.contentType()
            if (contentType != null) {
                bufferedSink.writeUtf8("Content-Type: ")
                bufferedSink.writeUtf8(contentType.toString()).write(CRLF)
            }

            val len = body.contentLength()
            // Skipped for bodies of unknown length; contentLength returns -1 whenever such a part
            // exists, so it never counts a header that is not written.
            if (len != -1L) {
                bufferedSink.writeUtf8("Content-Length: ").writeUtf8(len.toString()).write(CRLF)
            }

            bufferedSink.write(CRLF)
            // The part body writes into the same buffered sink, so its bytes are counted as well.
            body.writeTo(bufferedSink)

            bufferedSink.run {
                write(CRLF)
            }
        }

        bufferedSink.run {
            write(DASHDASH)
            write(boundary)
            write(DASHDASH)
            write(CRLF)
        }

        // Without this flush, bytes still held in the buffer would not reach the underlying sink
        // and the last progress report would not fire; the buffered wrapper is not closed here.
        bufferedSink.flush()
    }

    /**
     * Forwards each write to the wrapped sink first and only then updates the owning body's
     * counter, so a failed write throws before any progress is reported for it.
     */
    class CountingSink(sink: BufferedSink, private val multipartBody: MultipartRequestBody) : ForwardingSink(sink) {
        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            multipartBody.bytesWritten += byteCount
            multipartBody.progressListener?.report(
                multipartBody.tag,
                byteCount,
                multipartBody.bytesWritten,
                multipartBody.cachedContentLength,
            )
        }
    }

    companion object {
        private val MULTIPART_FORM_DATA: MediaType = MediaType.Companion.c("multipart/form-data")
        private val COLON_SPACE: ByteArray = byteArrayOf(58, 32)
        private val CRLF: ByteArray = byteArrayOf(13, 10)
        private val DASHDASH: ByteArray = byteArrayOf(45, 45)
    }

    /**
     * Assigns the vals declared above before any method can run; toList gives the body its own
     * lists, so later changes to the caller's lists do not affect what is sized or written.
     */
    init {
        this.partHeaders = partHeaders.toList()
        this.partBodies = partBodies.toList()
        // Each instance gets its own random boundary, so two bodies built from the same parts
        // still differ in content type and bytes.
        boundary = UUID.randomUUID().toString().encodeUtf8()
        multipartContentType = MediaType.Companion.c("$MULTIPART_FORM_DATA; boundary=${boundary.utf8()}")
    }
}
