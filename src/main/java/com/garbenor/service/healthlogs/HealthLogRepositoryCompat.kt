/*
 * Each wrapper starts runBlocking on Dispatchers.IO, so the calling thread waits while the
 * suspending HealthLogsDataSource call runs, then receives its result or its thrown exception
 * directly.
 */
package com.garbenor.service.healthlogs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import services.migraine.healthlog.BaseLog

// Blocking wrappers so Java callers can use the suspending repository methods.
@Suppress("UNCHECKED_CAST")
object HealthLogRepositoryCompat {
  /**
   * Erasure leaves the cast to List<T> unchecked, so a mismatched T only fails later, when an
   * element is read as T.
   */
  @JvmStatic fun <T : BaseLog?> getLogsByMigraineIdAndNpcId(
    repository: HealthLogsDataSource,
    migraineId: String,
    npcId: String
  ): List<T> = runBlocking(Dispatchers.IO) { repository.getLogsByMigraineIdAndNpcId(migraineId, npcId) as List<T> }

  @JvmStatic fun <T : BaseLog?> getLogsByMigraineId(
    repository: HealthLogsDataSource,
    migraineId: String
  ): List<T> = runBlocking(Dispatchers.IO) { repository.getLogsByMigraineId(migraineId) as List<T> }

  @JvmStatic fun <T : BaseLog?> deleteLogsByMigraineId(
    repository: HealthLogsDataSource,
    migraineId: String
  ) {
    runBlocking(Dispatchers.IO) { repository.deleteLogsByMigraineId(migraineId) }
  }
}
