/*
 * Gives sleep screens one entry point: a paged flow of sleep records read from the local data
 * source, plus suspend functions that pass through to MigraineService and map SleepEvent results
 * into SleepRecord. The most recent paging source is kept so that a caller can invalidate it after
 * the data changes, which makes the Pager create a fresh source and reload.
 */
package com.garbenor.service.sleep

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.garbenor.migraineapp.view.fragment.sleep.SleepRecord
import com.garbenor.service.migraine.MigraineService
import java.util.Date
import kotlinx.coroutines.flow.Flow
import services.common.ValidatedEntity
import services.sleep.SleepHabit

class SleepRecordRepository(
    private val migraineService: MigraineService,
    private val sleepEventLocalDataSource: SleepEventLocalDataSource
) {

    private var pagingSource: SleepRecordPagingSource? = null

    fun getSleepRecordFlow(): Flow<PagingData<SleepRecord>> {
        return Pager(
            PagingConfig(pageSize = 50, enablePlaceholders = false, initialLoadSize = 50),
            pagingSourceFactory = {
                SleepRecordPagingSource(sleepEventLocalDataSource).also {
                    // Each new source replaces the stored one, so invalidation always hits the
                    // source currently in use.
                    pagingSource = it
                }
            }
        ).flow
    }

    fun invalidatePagingSource() {
        // This does nothing if the flow has never been collected.
        pagingSource?.invalidate()
    }

    suspend fun countUnconfirmedSleeps(): Int {
        return migraineService.countUnconfirmedSleeps()
    }

    suspend fun findSleepRecordsInPeriod(startTime: Date, endTime: Date): List<SleepRecord> {
        // A null element in the service's list throws NullPointerException here.
        return migraineService.findSleepInPeriod(startTime, endTime)
            .map { it!!.toSleepRecord() }
    }

    suspend fun findLastSleepRecord(): SleepRecord? {
        return migraineService.findLastSleep()?.toSleepRecord()
    }

    suspend fun findFirstSleepRecord(): SleepRecord? {
        return migraineService.findFirstSleep()?.toSleepRecord()
    }

    suspend fun confirmUnconfirmedSleeps(): SleepConfirmationResult {
        return migraineService.confirmUnconfirmedSleeps()
    }

    suspend fun updateSleepHabit(sleepHabit: SleepHabit): ValidatedEntity<SleepHabit> {
        return migraineService.updateSleepHabit(sleepHabit)
    }

    suspend fun findSleepHabit(): SleepHabit {
        return migraineService.findSleepHabit()
    }

    companion object

}
