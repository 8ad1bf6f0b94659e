/*
 * Holds three timeouts as Seconds values: short is 10, medium is 30 and long is 60. Nothing in
 * this class writes the fields after initialization, so the getters always return these defaults.
 */
package com.sendbird.android.auth;

import com.sendbird.android.auth.internal.utils.Seconds;

public final class TimeoutConfig {
    private long shortTimeout = Seconds.constructor_impl(10L);
    private long mediumTimeout = Seconds.constructor_impl(30L);
    private long longTimeout = Seconds.constructor_impl(60L);

    public final long getShortTimeout() {
        return this.shortTimeout;
    }

    public final long getLongTimeout() {
        return this.longTimeout;
    }

    public final long getMediumTimeout() {
        return this.mediumTimeout;
    }
}
