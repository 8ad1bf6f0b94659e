/*
 * Tells a collection channel handler that a huge gap was detected; it holds no state of its own.
 */
package com.sendbird.android.collection

import com.sendbird.android.handler.CollectionChannelHandler

internal object HugeGapDetectedNotifier : (CollectionChannelHandler) -> Unit {
    override fun invoke(it: CollectionChannelHandler) {
        it.onHugeGapDetected()
    }
}
