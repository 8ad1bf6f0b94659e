/*
 * Wraps a second count as a TimeValue with ordering, addition and a countdown measured from the
 * moment it was received.
 */
package com.sendbird.android.auth.internal.utils

import app.authlog.AuthLogger2
import java.util.concurrent.TimeUnit
import kotlin.math.max

@JvmInline
internal value class Seconds(override val value: Long) : TimeValue {

    override val timeUnit: TimeUnit
        get() = TimeUnit.SECONDS

    operator fun compareTo(other: Seconds): Int = value.compareTo(other.value)

    operator fun plus(other: Seconds) = Seconds(this.value + other.value)

    /**
     * receivedAt is an epoch time in milliseconds; elapsed wall time is subtracted from this
     * duration in milliseconds and clamped at 0, so a duration of 30000 ms received 10000 ms ago
     * leaves 20000, and any later call past expiry returns 0.
     */
    internal fun getRemainingTime(receivedAt: Long): Milliseconds {
        val elapsed = System.currentTimeMillis() - receivedAt
        val remaining = Milliseconds(max(toMilliseconds().value - elapsed, 0L))
        AuthLogger2.dev("getRemainingRetryAfter: elapsed=$elapsed, remaining=$remaining")
        return remaining
    }
}
