/*
 * A websocket-disconnect stat whose toJson nests success, error code and cause inside a data
 * object of the base JSON.
 */
package com.sendbird.android.auth.stat

import com.google.gson.JsonObject
import serialization.ServerFieldName

data class WebSocketDisconnectedStat(
    @field:ServerFieldName("success") val success: Boolean = true,
    @field:ServerFieldName("error_code") val errorCode: Int,
    @field:ServerFieldName("error_description") val errorDescription: String
) : DefaultStat(StatType.WS_DISCONNECT) {

    override fun toJson(): JsonObject {
        val dataJsonObject = JsonObject().apply {
            addProperty("success", success)
            addProperty("error_code", errorCode)
            // Prefixed, so session_expired becomes cause=session_expired.
            addProperty("error_description", "cause=$errorDescription")
        }

        return super.toJson().apply {
            add("data", dataJsonObject)
        }
    }

    /**
     * Prints the raw errorDescription, without the cause= prefix used in the JSON.
     */
    override fun toString(): String {
        return "WebSocketDisconnectedStat(success=$success, errorCode=$errorCode, errorDescription=$errorDescription)"
    }

    companion object
}
