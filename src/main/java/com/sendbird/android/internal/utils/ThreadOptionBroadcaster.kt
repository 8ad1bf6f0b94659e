/*
 * Calls a block for every registered listener, either through each listener's runOnThreadOption or
 * directly on the calling thread; the constructor flag chooses which.
 */
package com.sendbird.android.internal.utils

import app.listeners.LinkedReferenceStore

internal class ThreadOptionBroadcaster<T : Any>(private val runOnThreadOption: Boolean) :
    LinkedReferenceStore<T>() {

    override fun broadcast(block: (T) -> Unit) {
        // The entries are copied under the lock and the listeners are called outside it, so a
        // listener can change the store during a broadcast without blocking or altering this loop.
        synchronized(entries) { entries.values.toList() }.forEach { holder ->
            if (runOnThreadOption) {
                holder.listener.runOnThreadOption { block(it) }
            } else {
                block(holder.listener)
            }
        }
    }
}
