/*
 * Builds a PING send command whose JSON body has one field, active, set to 1 or 0 from the flag
 * given at construction.
 */
package com.sendbird.android.auth.network.commands.ws;

import com.google.gson.JsonObject;
import com.sendbird.android.auth.network.commands.CommandType;

public final class PingCommand extends SendCommand {
    private final boolean active;

    public PingCommand(boolean active) {
        super(CommandType.PING, null);
        this.active = active;
    }

    @Override
    public JsonObject getBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("active", this.active ? 1 : 0);
        return jsonObject;
    }
}
