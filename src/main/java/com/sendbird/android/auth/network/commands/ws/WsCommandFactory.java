/*
 * Factory contract that creates a ReceiveCommand and may fail with a SendbirdException.
 */
package com.sendbird.android.auth.network.commands.ws;

import com.sendbird.android.exception.SendbirdException;

public interface WsCommandFactory {
    ReceiveCommand createCommand() throws SendbirdException;
}
