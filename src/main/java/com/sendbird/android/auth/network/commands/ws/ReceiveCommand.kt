/*
 * Base class for incoming websocket frames. The payload is parsed once into json, with an empty
 * object for bad input, so later lookups return defaults instead of throwing. The class reads
 * req_id, copies out an embedded unread count and classifies the command type. ensureRequestId is
 * the only method that changes payload and requestId, which is why both have private setters.
 */
package com.sendbird.android.auth.network.commands.ws

import authlog.AuthLogger
import com.google.gson.JsonObject
import com.sendbird.android.auth.GsonHolder
import com.sendbird.android.auth.internal.utils.getStringOrDefault
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.network.commands.CommandType
import app.net.Command

internal abstract class ReceiveCommand(val commandType: CommandType, payload: String, private val fromFallbackApi: Boolean = false) : Command {
    var payload = payload
        private set
    val json = try {
        jsonParser.parse(payload).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }

    var requestId = json.getStringOrNull("req_id")
        private set

    val requestIdInPayload: String
        get() = json.getStringOrDefault(REQUEST_ID, "")

    /**
     * The whole frame is deep-copied, so later edits to json, such as the req_id that
     * ensureRequestId adds, do not reach the unread count command.
     */
    val unreadCountCommand = if (json.has(UNREAD_CNT)) UnreadCountCommand(json.deepCopy()) else null

    fun isFromFallbackApi(): Boolean {
        return fromFallbackApi
    }

    fun isConnectionCommand(): Boolean = when (commandType) {
        CommandType.LOGI, CommandType.BUSY -> true
        else -> false
    }

    /**
     * Because this when has no else branch, it must list every CommandType, and any new type has
     * to be placed in one of the two groups for the code to compile.
     */
    open fun isMessageType() = when (commandType) {
        CommandType.LOGI, CommandType.BUSY,
        CommandType.MCNT, CommandType.USEV, CommandType.EROR,
        CommandType.ENTR, CommandType.EXIT,
        CommandType.MACK,
        CommandType.TPST, CommandType.TPEN,
        CommandType.PING, CommandType.PONG,
        CommandType.EXPR, CommandType.UNRD
        -> false
        CommandType.MESG, CommandType.FILE,
        CommandType.ADMM, CommandType.BRDM,
        CommandType.MEDI, CommandType.AEDI, CommandType.FEDI,
        CommandType.MRCT, CommandType.READ, CommandType.DLVR, CommandType.SYEV,
        CommandType.DELM, CommandType.MTHD, CommandType.PEDI, CommandType.VOTE
        -> true
    }

    /**
     * An existing req_id is kept. Otherwise, for ack-required types, request_id is copied into
     * req_id and the payload is serialized again. For example, {"request_id":"r1"} becomes a
     * payload that also contains "req_id":"r1", and requestId becomes "r1". A frame without
     * request_id is left unchanged.
     */
    fun ensureRequestId() {
        AuthLogger.dev("command: [$commandType], ackRequired: ${commandType.isAckRequired()}, req_id: $requestId, request_id: $requestIdInPayload")
        if (!requestId.isNullOrEmpty()) return

        if (commandType.isAckRequired() && requestIdInPayload.isNotEmpty()) {
            json.addProperty("req_id", requestIdInPayload)
            payload = GsonHolder.gson.toJson(json)
            requestId = requestIdInPayload
        }
    }

    fun getUniqueId(): String? {
        return json.getStringOrNull("unique_id")
    }

    override fun toString(): String {
        return "ReceiveSBCommand(commandType=$commandType, payload='$payload', fromFallbackApi=$fromFallbackApi, " +
            "requestId=$requestId, requestIdInPayload='$requestIdInPayload', unreadCountCommand=$unreadCountCommand)"
    }

    companion object {
        const val UNREAD_CNT = "unread_cnt"
        const val REQUEST_ID = "request_id"
    }
}
