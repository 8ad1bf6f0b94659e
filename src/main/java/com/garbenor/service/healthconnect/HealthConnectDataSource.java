/*
 * Declares the asynchronous Health Connect sync operations: fetching pending sync work, and
 * writing, deleting and reading records. Each takes a Kotlin Continuation and returns Object,
 * which is how a Kotlin suspend function looks from Java.
 */
package com.garbenor.service.healthconnect;

import java.util.List;

import healthconnect.HealthConnectEvent;
import kotlin.coroutines.Continuation;

public interface HealthConnectDataSource {

	Object fetchPendingSync(Continuation $completion);

	Object writeRecords(boolean supportForHealthConnect, List<String> records, Continuation $completion);

	Object deleteRecords(List<String> records, Continuation $completion);

	Object readRecords(List<HealthConnectEvent> records, Continuation $completion);
}
