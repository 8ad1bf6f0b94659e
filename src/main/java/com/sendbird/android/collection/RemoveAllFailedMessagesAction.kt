/*
 * Singleton function object that, when invoked, calls the given handler's onRemoved with null.
 */
package com.sendbird.android.collection

import com.sendbird.android.handler.RemoveAllFailedHandler

internal object RemoveAllFailedMessagesAction : (RemoveAllFailedHandler) -> Unit {
    override fun invoke(handler: RemoveAllFailedHandler) = handler.onRemoved(null)
}
