/*
 * Supplies a no-op callback for when a disconnect finishes.
 */
package com.sendbird.android.auth.network.connection.state

internal val DefaultDisconnectHandler = {}
