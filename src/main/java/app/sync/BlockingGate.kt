package app.sync

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts active holders and refuses new ones once closed. close waits for the count to return to
 * zero and then runs closeAction, at most once. Every successful tryAcquire must be matched by one
 * unblock call.
 */
internal class BlockingGate(private val closeAction: () -> Unit) {
    private val activeCount = AtomicInteger(0)
    private val closed = AtomicBoolean(false)

    /**
     * This shares a monitor with the flag change in close, so an acquire either finishes before
     * the gate closes or sees it as closed.
     */
    fun tryAcquire(): Boolean = synchronized(this) {
        if (!isClosed()) {
            activeCount.incrementAndGet()
            true
        } else {
            false
        }
    }

    fun unblock() = synchronized(this) {
        activeCount.decrementAndGet()
        check(activeCount.get() >= 0) { "Unbalanced call to unblock() detected." }
    }

    fun close() {
        synchronized(this) {
            // Only the first close continues; any later or concurrent call returns at once without
            // waiting.
            if (!closed.compareAndSet(false, true)) return
        }

        // Busy-wait until every acquired block has been released
        while (activeCount.get() != 0) {}

        closeAction()
    }

    private fun isClosed(): Boolean = closed.get()
}
