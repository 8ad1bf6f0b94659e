/*
 * Records stats about collector events, login commands, connects, DNS lookups, errors, named
 * events with success flags, and status codes. It is driven by start, stop and reset.
 */
package com.sendbird.android.auth.stat;

import com.sendbird.android.auth.network.DnsLookUpResult;
import com.sendbird.android.auth.network.commands.ws.LoginEventCommand;
import com.sendbird.android.exception.SendbirdException;

public interface StatCollector {
    void recordCollectorEvent(DefaultStat defaultStat);

    void recordCommand(LoginEventCommand command);

    void recordConnect();

    void recordDnsLookup(DnsLookUpResult dnsLookUpResult);

    void recordError(SendbirdException sendbirdException);

    void recordEvent(String event, boolean success);

    void recordStatus(int code, String message);

    void reset();

    void start();

    void stop();
}
