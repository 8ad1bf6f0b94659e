/*
 * Wraps a millisecond count as a TimeValue that can be compared and rounded up to whole Seconds.
 */
package com.sendbird.android.auth.internal.utils

import java.util.concurrent.TimeUnit
import kotlin.math.ceil

@JvmInline
internal value class Milliseconds(override val value: Long) : TimeValue {

    override val timeUnit: TimeUnit
        get() = TimeUnit.MILLISECONDS

    operator fun compareTo(other: Milliseconds): Int = value.compareTo(other.value)

    /**
     * Rounds up: 1500 gives 2 seconds, 1000 gives 1.
     */
    fun toUpperSeconds() = Seconds(ceil(this.value.toDouble() / 1000).toLong())
}
