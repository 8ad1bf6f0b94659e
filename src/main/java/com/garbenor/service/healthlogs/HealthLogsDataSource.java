/*
 * Declares asynchronous access to stored health logs: updating, deleting and fetching one log by
 * its id, and listing or bulk-deleting logs by migraine id. Each operation hands its result to a
 * Kotlin Continuation.
 */
package com.garbenor.service.healthlogs;

import java.util.List;

import kotlin.coroutines.Continuation;
import services.migraine.healthlog.BaseLog;

public interface HealthLogsDataSource {
	public Object updateLog(String logId, String data, Continuation $completion);

	Object deleteLog(String logId, Continuation $completion);

	Object fetchLog(String logId, Continuation $completion);

	/**
	 * Filters by npcId as well as migraineId; the continuation receives a list of BaseLog.
	 */
	Object getLogsByMigraineIdAndNpcId(String migraineId, String npcId, Continuation<? super List<? extends BaseLog>> $completion);

	Object getLogsByMigraineId(String migraineId, Continuation<? super List<? extends BaseLog>> $completion);

	Object deleteLogsByMigraineId(String migraineId, Continuation $completion);
}
