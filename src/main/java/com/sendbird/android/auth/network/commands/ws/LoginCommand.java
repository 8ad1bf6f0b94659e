/*
 * Builds a LOGI send command whose JSON body carries the auth token and the expiring-session flag
 * as 1 or 0.
 */
package com.sendbird.android.auth.network.commands.ws;

import com.google.gson.JsonObject;
import com.sendbird.android.auth.network.commands.CommandType;

public final class LoginCommand extends SendCommand {
    private final String authToken;
    private final boolean expiringSession;
    private final boolean ackRequired;

    public LoginCommand(String authToken, boolean expiringSession) {
        super(CommandType.LOGI, null);
        this.authToken = authToken;
        this.expiringSession = expiringSession;
        // This is set to true for every instance, so isCancelOnSocketDisconnection returns true
        // for each login command.
        ackRequired = true;
    }

    @Override
    public JsonObject getBody() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", authToken);
        // The flag is sent as a number, not as a JSON boolean.
        jsonObject.addProperty("expiring_session", this.expiringSession ? 1 : 0);
        return jsonObject;
    }

    @Override
    public boolean isCancelOnSocketDisconnection() {
        return ackRequired;
    }
}
