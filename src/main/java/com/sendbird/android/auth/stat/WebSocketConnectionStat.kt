/*
 * Records the outcome of one WebSocket connection attempt (host, success, latencies, trial count,
 * error details and a soft rate limit flag) as a WS_CONNECT stat. toJson writes the fields under
 * "data" on top of the JSON from DefaultStat.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.addIfNonNull
import serialization.ServerFieldName

internal data class WebSocketConnectionStat(
    @ServerFieldName("connection_id")
    val connectionId: String,
    @ServerFieldName(value = "host_url", alternate = ["hostUrl"])
    val hostUrl: String,
    @ServerFieldName(value = "success", alternate = ["isSucceeded"])
    val success: Boolean,
    @ServerFieldName("latency")
    val webSocketOpenedLatency: Long,
    @ServerFieldName("accum_trial")
    val accumulatedTrial: Int,
    @ServerFieldName("logi_latency")
    val logiReceivedLatency: Long?,
    @ServerFieldName(value = "error_code", alternate = ["errorCode"])
    val errorCode: Int?,
    @ServerFieldName(value = "error_description", alternate = ["errorDescription"])
    val errorDescription: String?,
    @ServerFieldName("is_soft_rate_limited")
    val isSoftRateLimited: Boolean
) : DefaultStat(StatType.WS_CONNECT) {
    /**
     * The keys written here match the primary names in the annotations, so webSocketOpenedLatency
     * goes out as "latency" and logiReceivedLatency as "logi_latency".
     */
    override fun toJson(): JsonObject {
        val json = JsonObject()
        json.addProperty("connection_id", connectionId)
        json.addProperty("host_url", hostUrl)
        json.addProperty("success", success)
        json.addProperty("latency", webSocketOpenedLatency)
        json.addProperty("accum_trial", accumulatedTrial)
        // The three nullable fields go through addIfNonNull, while the required ones, including
        // isSoftRateLimited, are always added with addProperty.
        json.addIfNonNull("logi_latency", logiReceivedLatency)
        json.addIfNonNull("error_code", errorCode)
        json.addIfNonNull("error_description", errorDescription)
        json.addProperty("is_soft_rate_limited", isSoftRateLimited)
        // The payload is nested under "data" rather than merged into the base JSON's top level.
        return super.toJson().apply {
            add("data", json)
        }
    }
}
