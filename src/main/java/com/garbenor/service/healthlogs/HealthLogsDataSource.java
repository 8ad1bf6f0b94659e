package com.garbenor.service.healthlogs;

import kotlin.coroutines.Continuation;

/**
 * Suspend functions keyed by log id; when they suspend, the result arrives through the
 * Continuation.
 */
public interface HealthLogsDataSource {
	public Object updateLog(String logId, String data, Continuation $completion);

	Object deleteLog(String logId, Continuation $completion);

	Object fetchLog(String logId, Continuation $completion);
}
