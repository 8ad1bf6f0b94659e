/*
 * Wraps another HttpClient and delegates every member to it, except send and cancelAllRequests.
 * Requests sharing a dedupKey within the interval share a single call. The first caller to reach a
 * cached FutureTask runs it, and the others wait in get for the same result or exception. Expired
 * entries are removed only when a later request with the same key arrives.
 */
package com.sendbird.android.auth.network.client

import app.authlog.AuthLogger2
import com.google.gson.l_2
import com.sendbird.android.exception.SendbirdException
import app.net.ApiRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.FutureTask
import kotlin.math.max

internal class ApiRequestDeduplicator(
    private val apiClient: HttpClient,
    private val requestDedupIntervalInMillis: () -> Long?,
) : HttpClient by apiClient {
    private val ongoingRequests = ConcurrentHashMap<String, OngoingRequest>()

    /**
     * Clamps the configured value. For example, null, -5 and 0 give 0 (off), 20 gives 50, and 300
     * stays 300.
     */
    val dedupIntervalInMillis: Long
        get() = requestDedupIntervalInMillis()?.let {
            if (it <= 0) 0L else max(it, 50L)
        } ?: 0L

    /**
     * FutureTask.run does nothing once the task has started or finished, so only one caller
     * executes send and the rest block in get.
     */
    private fun <T> FutureTask<T>.awaitTask(): T { run(); return get() }

    override fun cancelAllRequests() {
        AuthLogger2.d(">> ApiRequestDeduplicator::cancelAllRequests()")
        // Later sends start fresh tasks, while callers already waiting on a task keep waiting for
        // it.
        synchronized(ongoingRequests) { ongoingRequests.clear() }
        apiClient.cancelAllRequests()
    }

    override fun send(request: ApiRequest, sessionKey: String?): l_2 {
        AuthLogger2.d("send(request: ${request::class.java.simpleName}, key: ${request.dedupKey}, interval: $dedupIntervalInMillis, skipApiDedup: ${request.skipApiDedup})")

        if (dedupIntervalInMillis == 0L) return apiClient.send(request, sessionKey)
        val key = request.dedupKey ?: return apiClient.send(request, sessionKey)
        AuthLogger2.dev("dedup key: $key")

        val ongoingRequest = synchronized(ongoingRequests) {
            ongoingRequests[key]?.let {
                // For example, with requestedAt 1000, an interval of 300 and a time of 1400, the
                // difference is 400, which is more than 300, so the entry is dropped and a new
                // call is made.
                if (System.currentTimeMillis() - it.requestedAt > dedupIntervalInMillis) {
                    AuthLogger2.d("send(request: ${request::class.java.simpleName} removed expired request")
                    ongoingRequests.remove(key)
                }
            }

            val cached = ongoingRequests[key]
            // skipApiDedup always makes a new task and replaces the cached one, so later callers
            // within the interval share the new call.
            if (cached == null || request.skipApiDedup) {
                AuthLogger2.d("send(request: ${request::class.java.simpleName}) creates new ongoing request")
                val task = FutureTask { apiClient.send(request, sessionKey) }
                OngoingRequest(System.currentTimeMillis(), task).also {
                    ongoingRequests[key] = it
                }
            } else {
                AuthLogger2.d("send(request: ${request::class.java.simpleName}) has cached request")
                cached
            }
        }

        return try {
            ongoingRequest.future.awaitTask()
        } catch (e: Exception) {
            // get wraps errors from send in ExecutionException; its cause is rethrown when it is a
            // SendbirdException, otherwise the error is wrapped. A failed task stays cached, so
            // callers within the interval get the same failure.
            throw e.cause as? SendbirdException ?: SendbirdException(e)
        }
    }
}
