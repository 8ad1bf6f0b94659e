/*
 * Records one API call's outcome (endpoint, HTTP method, success flag, latency and an optional
 * error code and description) and serializes it as the common stat JSON with these fields nested
 * under "data".
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.addIfNonNull
import serialization.ServerFieldName

internal data class ApiResultStat(
    @ServerFieldName("endpoint") val endpoint: String,
    @ServerFieldName("httpMethod") val httpMethod: String,
    @ServerFieldName("isSucceeded") val isSucceeded: Boolean,
    @ServerFieldName("latency") val latency: Long,
    @ServerFieldName("errorCode") val errorCode: Int?,
    @ServerFieldName("errorDescription") val errorDescription: String?,
) : DefaultStat(StatType.API_RESULT) {

    override fun toJson(): JsonObject {
        val data = JsonObject().apply {
            addProperty("endpoint", endpoint)
            // Keys written here differ from the ServerFieldName names: isSucceeded is written as
            // "success" and httpMethod as "method".
            addProperty("success", isSucceeded)
            addProperty("latency", latency)
            addProperty("method", httpMethod)
            addIfNonNull("error_code", errorCode)
            addIfNonNull("error_description", errorDescription)
        }
        return super.toJson().apply {
            add("data", data)
        }
    }
}
