/*
 * Listener for WebSocket events, each keyed by a connection id: a close with an initiator flag, an
 * error and a code; a connect with a reconnect flag, a DNS result and an error; a DNS resolution;
 * and text messages.
 */
package com.sendbird.android.auth.network.ws;

import com.sendbird.android.auth.network.DnsLookUpResult;
import com.sendbird.android.exception.SendbirdException;

public interface WebSocketListener {
    void onClosed(String connectionId, boolean byClient, SendbirdException sendbirdException, int code);

    void onConnected(String connectionId, boolean reconnected, DnsLookUpResult dnsLookUpResult, SendbirdException sendbirdException);

    void onDnsResolved(String connectionId, DnsLookUpResult dnsLookUpResult);

    void onMessageReceived(String connectionId, String message);
}
