/*
 * Forwards connection callbacks into a coroutine producer channel. Each open emits an event, and
 * the stream ends on a close or an error.
 */
package com.sendbird.android.ktx.extension

import com.sendbird.android.exception.SendbirdException
import com.sendbird.android.handler.ConnectionEventHandler
import com.sendbird.android.ktx.ConnectionEvent
import com.sendbird.android.ktx.trySendAndClose
import kotlinx.coroutines.channels.ProducerScope

class ChannelEventHandler(
    private val channel: ProducerScope<ConnectionEvent>,
) : ConnectionEventHandler {
    override fun onClosed() {
        // After the closed event the stream completes normally.
        channel.trySendAndClose(ConnectionEvent.ConnectionEventClosed)
    }

    override fun onOpened() {
        channel.trySend(ConnectionEvent.ConnectionEventOpened)
    }

    override fun onError(e: SendbirdException) {
        // Closing with e makes collectors receive e as the failure cause.
        channel.close(e)
    }
}
