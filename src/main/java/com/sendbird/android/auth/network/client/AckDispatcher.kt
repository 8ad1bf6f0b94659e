/*
 * Tracks sent socket commands that are awaiting an ack and resolves them by a matching ack, a
 * batched ack, an explicit failure, a disconnect or their own timeout. register stores a
 * PendingAck keyed by request ID, and its timer starts at construction. Each resolution path takes
 * entries out of the concurrent map before calling the ResultListener, so the path that removes an
 * entry delivers its result.
 */
package com.sendbird.android.auth.network.client

import app.authlog.AuthLogger2
import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.internal.utils.DelayedTask
import com.sendbird.android.auth.internal.utils.Response2
import com.sendbird.android.auth.network.commands.ws.ReceiveCommand
import com.sendbird.android.auth.network.commands.ws.SendCommand
import com.sendbird.android.exception.SendbirdAckTimeoutException
import com.sendbird.android.exception.SendbirdException
import java.util.concurrent.ConcurrentHashMap

internal class AckDispatcher(val context: SendbirdAuthContext) {
    private val pendingAcks = ConcurrentHashMap<String, PendingAck>()

    private fun isStaleAck(pendingRequestId: String, command: ReceiveCommand): Boolean {
        // Non-numeric IDs on either side never count as stale. A batched ack carrying 42 marks
        // pending IDs 40 and 41 as stale, but not 42 or 43.
        val requestId = (command.requestId ?: command.requestIdInPayload)
            .toLongOrNull() ?: return false
        val checkId = pendingRequestId.toLongOrNull() ?: return false

        return checkId < requestId
    }

    private fun failPending(requestId: String, message: (PendingAck) -> String): Boolean {
        return pendingAcks.remove(requestId)?.run {
            cancelTimerAndOnResult(Response2.Failure(SendbirdAckTimeoutException(message(this))))
            true
        } ?: false
    }

    private fun completePending(requestId: String, command: ReceiveCommand): Boolean {
        return pendingAcks.remove(requestId)?.run {
            // A command matched only through its payload ID gets a request ID set before it is
            // handed to the listener as a success.
            if (command.requestId.isNullOrEmpty()) {
                command.ensureRequestId()
            }

            cancelTimerAndOnResult(Response2.Success(command), true)
            true
        } ?: false
    }

    private fun dispatchBatchedAck2(command: ReceiveCommand, requestId: String) {
        // Runs after the exact match has been removed, so a batched ack completes every older
        // numeric pending request with the same command object.
        if (command.commandType.isBatchedAck()) {
            AuthLogger2.dev(">> AckDispatcher::dispatchBatchedAck($requestId), command: ${command.commandType}")
            val staleAcks = pendingAcks.keys.toList().filter { isStaleAck(it, command) }
            for (staleAck in staleAcks) {
                completePending(staleAck, command)
            }
        }
    }

    fun onAckReceived(command: ReceiveCommand): Boolean {
        AuthLogger2.dev(">> AckDispatcher::ackReceived(${command.requestId}), in payload: ${command.requestIdInPayload}")
        // A command without its own request ID falls back to the payload ID only when its type
        // requires an ack and that ID is non-empty; otherwise nothing is completed. The return
        // value reflects only the exact match, not batched completions.
        val requestId = command.requestId
            ?: if (command.commandType.isAckRequired() && command.requestIdInPayload.isNotEmpty()) {
                command.requestIdInPayload
            } else {
                return false
            }
        val completed = completePending(requestId, command)
        dispatchBatchedAck2(command, requestId)
        return completed
    }

    fun register(command: SendCommand, responseHandler: ResultListener) {
        AuthLogger2.dev(">> AckDispatcher::add(${command.requestId})")
        // Constructing PendingAck starts its timeout at once, so the clock runs from registration.
        pendingAcks[command.requestId] = PendingAck(command.requestId, responseHandler, command.toJsonString(), command.isCancelOnSocketDisconnection)
    }

    fun cancelAll() {
        AuthLogger2.dev(">> AckDispatcher::cancelAll")
        // Entries are copied before the map is cleared, and every copied entry is failed
        // regardless of isRetryable.
        val pendingAcks = pendingAcks.values.toMutableList()
        this.pendingAcks.clear()
        for (pendingAck in pendingAcks) {
            pendingAck.cancelTimerAndOnResult(Response2.Failure(
                SendbirdAckTimeoutException("Request[${pendingAck.rawRequest}] was interrupted before receiving ack from the server. Maybe the connection was closed.")
            ))
        }
    }

    fun failRequest(requestId: String, e: SendbirdException) {
        AuthLogger2.dev(">> AckDispatcher::error($requestId)")
        pendingAcks.remove(requestId)?.cancelTimerAndOnResult(Response2.Failure(e))
    }

    fun handleSocketDisconnected() {
        AuthLogger2.dev(">> AckDispatcher::socketDisconnected")
        val pendingAcks = pendingAcks.values.toMutableList()
        for (pendingAck in pendingAcks) {
            // Only entries built with isCancelOnSocketDisconnection fail here; the rest stay
            // pending until an ack arrives or their timer fires.
            if (pendingAck.isRetryable) {
                failPending(pendingAck.requestId) {
                    "Request[${it.rawRequest}] was interrupted before receiving ack from the server. Maybe the connection was closed."
                }
            }
        }
    }

    /**
     * Inner class, so its timer can read the context's ack timeout and remove its entry from the
     * outer map.
     */
    internal inner class PendingAck(
        val requestId: String,
        private val handler: ResultListener,
        val rawRequest: String,
        private val retryable: Boolean
    ) {
        val isRetryable: Boolean get() = retryable

        private val timer = DelayedTask("", context.requestStats.ackTimeout.toLong()) {
            AuthLogger2.dev(">> AckDispatcher::onTimeout($requestId)")
            // The timeout path removes its own entry first, so a later ack or failure for this ID
            // finds nothing and returns false.
            pendingAcks.remove(requestId)?.cancelTimerAndOnResult(Response2.Failure(SendbirdAckTimeoutException("ack timeout[$rawRequest]")), callback = false)
        }.also { it.start() }

        fun cancelTimerAndOnResult(result: Response2, callback: Boolean = true) {
            timer.stop(callback)
            handler.onResult(result)
        }
    }
}
