/*
 * Holds the deep copy of a whole received frame that ReceiveCommand makes when the frame contains
 * unread_cnt, and prints that JSON for logging.
 */
package com.sendbird.android.auth.network.commands.ws

import com.google.gson.JsonObject
import app.net.Command

internal class UnreadCountCommand(val json: JsonObject) : Command {
    override fun toString(): String {
        return "ReceiveUnreadCountCommand(json=$json)"
    }
}
