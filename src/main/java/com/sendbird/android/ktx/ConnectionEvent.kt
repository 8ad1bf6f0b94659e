/*
 * Two singleton events that mark a connection opening or closing.
 */
package com.sendbird.android.ktx

sealed class ConnectionEvent {
    object ConnectionEventOpened : ConnectionEvent()

    object ConnectionEventClosed : ConnectionEvent()
}
