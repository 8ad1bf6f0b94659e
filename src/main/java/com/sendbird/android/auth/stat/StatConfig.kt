/*
 * Holds the thresholds for batching and sending stats, built from defaults or a server JSON
 * object. Each setting has a base value and an optional override, and the getters return the
 * override when one is set. applyOverrides fills the override layer and assignFrom replaces the
 * base layer, so the call made has to match the layer meant to change.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.getIntOrDefault
import com.sendbird.android.auth.internal.utils.getLongOrDefault
import java.util.concurrent.TimeUnit

/**
 * Defaults are 100 stats, 10800 seconds (3 hours), 1000 stats per request, a threshold of 10 and
 * 180 seconds (3 minutes). Because this is a data class, the generated equals, hashCode and copy
 * use only these constructor values and ignore the overrides.
 */
internal data class StatConfig(
    private var minStatCount: Int = 100,
    private var minIntervalSec: Long = TimeUnit.HOURS.toSeconds(3L),
    private var maxStatCountPerRequest: Int = 1000,
    private var lowerThreshold: Int = 10,
    private var requestDelayRangeSec: Long = TimeUnit.MINUTES.toSeconds(3L)
) {
    // Override values take precedence over the configured ones.
    private var minStatCountOverride: Int? = null
    private var minIntervalSecOverride: Long? = null
    private var maxStatCountPerRequestOverride: Int? = null
    private var lowerThresholdOverride: Int? = null
    private var requestDelayRangeSecOverride: Long? = null

    /**
     * Read settings through these getters; the private fields alone miss any override.
     */
    fun getMinStatCount() = minStatCountOverride ?: minStatCount
    fun getMinIntervalSec() = minIntervalSecOverride ?: minIntervalSec
    fun getMaxStatCountPerRequest() = maxStatCountPerRequestOverride ?: maxStatCountPerRequest
    fun getLowerThreshold() = lowerThresholdOverride ?: lowerThreshold
    fun getRequestDelayRangeSec() = requestDelayRangeSecOverride ?: requestDelayRangeSec

    /**
     * Any key absent from the JSON takes the same default as the primary constructor, for example
     * 10800 when "min_interval" is missing.
     */
    constructor(json: JsonObject) : this(
        json.getIntOrDefault("min_stat_count", 100),
        json.getLongOrDefault("min_interval", TimeUnit.HOURS.toSeconds(3L)),
        json.getIntOrDefault("max_stat_count_per_request", 1000),
        json.getIntOrDefault("lower_threshold", 10),
        json.getLongOrDefault("request_delay_range", TimeUnit.MINUTES.toSeconds(3L))
    )

    /**
     * Copies the other config's base values, not its overrides, into this config's override layer.
     * No method here clears them, so they stay in effect from then on.
     */
    fun applyOverrides(other: StatConfig) = apply {
        minStatCountOverride = other.minStatCount
        minIntervalSecOverride = other.minIntervalSec
        maxStatCountPerRequestOverride = other.maxStatCountPerRequest
        lowerThresholdOverride = other.lowerThreshold
        requestDelayRangeSecOverride = other.requestDelayRangeSec
    }

    /**
     * Only the base layer changes. If minStatCountOverride is 50 and this assigns 200,
     * getMinStatCount still returns 50.
     */
    fun assignFrom(other: StatConfig) = apply {
        minStatCount = other.minStatCount
        minIntervalSec = other.minIntervalSec
        maxStatCountPerRequest = other.maxStatCountPerRequest
        lowerThreshold = other.lowerThreshold
        requestDelayRangeSec = other.requestDelayRangeSec
    }

    /**
     * Prints the effective values, overrides included, rather than the raw fields.
     */
    override fun toString(): String {
        return "StatConfig(minStatCount=${getMinStatCount()}, minIntervalSec=${getMinIntervalSec()}, " +
            "maxStatCountPerRequest=${getMaxStatCountPerRequest()}, lowerThreshold=${getLowerThreshold()}, " +
            "requestDelayRangeSec=${getRequestDelayRangeSec()})"
    }
}
