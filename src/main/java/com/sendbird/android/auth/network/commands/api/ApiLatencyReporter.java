/*
 * Receives an API name with its start time, end time and latency for reporting.
 */
package com.sendbird.android.auth.network.commands.api;

public interface ApiLatencyReporter {
    void report(String api, long startTime, long endTime, long latency);
}
