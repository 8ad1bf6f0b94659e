/*
 * Defines a private no-argument function object whose invocation does nothing.
 */
package com.sendbird.android.auth.network

private object RequestQueueConnect1 : () -> Unit {
    override fun invoke() {
    }
}
