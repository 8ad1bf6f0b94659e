/*
 * Lets request threads block on a latch until releaseAll counts them all down or a timeout passes.
 * setPaused(true) releases every waiting thread before it records the flag.
 */
package com.sendbird.android.auth.network

import com.sendbird.android.auth.SendbirdAuthContext
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class RequestGate(private val context: SendbirdAuthContext) {
    val isPaused: Boolean get() = paused

    private val latches: MutableList<CountDownLatch> = ArrayList()

    private var paused: Boolean = false

    fun awaitIfPaused(canWait: Boolean) {
        if (!canWait || paused) return

        val latch = CountDownLatch(1)
        synchronized(latches) {
            latches += latch
        }

        // The wait is bounded by the sum of the two timeouts, read as seconds, so 10 and 5 give 15
        // seconds. The result of await is ignored, so a timeout and a release look the same to the
        // caller.
        latch.await(context.requestStats.connectionTimeout + context.requestStats.ackTimeout, TimeUnit.SECONDS)
    }

    fun releaseAll() {
        // Latches are copied and cleared under the lock and then counted down outside it, so
        // waiters that register meanwhile go into the emptied list.
        val prevLatches = synchronized(latches) {
            latches.toList().also { latches.clear() }
        }

        for (latch in prevLatches) {
            latch.countDown()
        }
    }

    @Synchronized
    fun setPaused(paused: Boolean) {
        if (paused) releaseAll()

        this.paused = paused
    }
}
