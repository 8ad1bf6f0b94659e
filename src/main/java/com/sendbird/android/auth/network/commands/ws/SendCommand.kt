/*
 * Base class for outgoing frames. Subclasses supply body, and this class adds req_id to it and
 * formats the wire line as the command type name, the JSON and a newline. Every command type
 * except LOGI is marked as needing a session key.
 */
package com.sendbird.android.auth.network.commands.ws

import com.google.gson.JsonObject
import com.sendbird.android.auth.internal.utils.generateRequestId
import com.sendbird.android.auth.internal.utils.toJson
import com.sendbird.android.auth.network.commands.CommandType
import app.net.Command

internal abstract class SendCommand(
    val commandType: CommandType,
    requestId: String? = null
) : Command {
    abstract val body: JsonObject

    open val handler: WsCommandFactory? = null
    open val isCancelOnSocketDisconnection: Boolean = false

    val isSessionKeyRequired = commandType != CommandType.LOGI
    /**
     * A passed-in id is always used. Without one, ack-required types and EROR get a generated id,
     * and every other type gets "", which makes hasRequestId false.
     */
    val requestId = requestId ?: when {
        commandType.isAckRequired() || commandType == CommandType.EROR -> generateRequestId()
        else -> ""
    }
    val hasRequestId
        get() = requestId.isNotEmpty()

    /**
     * The req_id is added to the body object itself, so if body returns the same instance each
     * time, that instance keeps the property. A MESG body {"a":1} goes on the wire as
     * MESG{"a":1,"req_id":"…"} followed by a newline.
     */
    fun toJsonString(): String {
        return toJson(body.apply {
            addProperty("req_id", requestId)
        })
    }

    fun toWireString(): String {
        return "${commandType.name}${toJsonString()}\n"
    }

    override fun toString(): String {
        return "SendSBCommand(commandType=$commandType, body=$body, " +
            "cancelOnSocketDisconnection=$isCancelOnSocketDisconnection, isSessionKeyRequired=$isSessionKeyRequired, " +
            "requestId='$requestId', payload='${toJsonString()}')"
    }
}
