/*
 * Defines the exception, with fixed code 800120, raised when a pong reply times out.
 */
package com.sendbird.android.exception

internal class SendbirdPongTimedOutException(
    additionalMessage: String,
    cause: Throwable? = null
) : SendbirdException(
    message = "Pong timed out. $additionalMessage",
    cause = cause,
    code = 800120
)
