/*
 * Wraps MigraineService for sleep features and builds a paged flow of sleep records from the local
 * data source. Each paging source the pager creates is remembered, so invalidatePagingSource can
 * invalidate it and make the pager create a fresh one. The lookup methods convert service sleeps
 * to SleepRecord.
 */
package com.garbenor.service.sleep

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.garbenor.migraineapp.view.fragment.sleep.SleepRecord
import com.garbenor.service.migraine.MigraineService
import kotlinx.coroutines.flow.Flow
import java.util.Date
import services.sleep.SleepHabit

class SleepEventRepository(
    private val migraineService: MigraineService,
    private val localDataSource: SleepEventLocalDataSource
) {
    
    /**
     * Loads pages of 50, including the first, without placeholders. A null initialKey leaves the
     * choice of the first page to SleepRecordPagingSource.
     */
    fun getSleepRecordFlow(): Flow<PagingData<SleepRecord>> {
        return Pager(
            config = PagingConfig(pageSize = 50, enablePlaceholders = false, initialLoadSize = 50),
            initialKey = null,
            pagingSourceFactory = {
                SleepRecordPagingSource(localDataSource).also {
                    currentPagingSource = it
                }
            }
        ).flow
    }
    
    /**
     * Holds only the most recent source. It is null until the pager first creates one, and until
     * then invalidatePagingSource does nothing.
     */
    private var currentPagingSource: SleepRecordPagingSource? = null
    
    fun invalidatePagingSource() {
        currentPagingSource?.invalidate()
    }
    
    suspend fun confirmUnconfirmedSleeps() = migraineService.confirmUnconfirmedSleeps()

    suspend fun countUnconfirmedSleeps(): Int {
        return migraineService.countUnconfirmedSleeps()
    }

    suspend fun updateSleepHabit(sleepHabit: SleepHabit) =
        migraineService.updateSleepHabit(sleepHabit)

    suspend fun findSleepHabit(): SleepHabit {
        return migraineService.findSleepHabit()
    }

    suspend fun findSleepRecordsInPeriod(start: Date, end: Date): List<SleepRecord> {
        return migraineService.findSleepInPeriod(start, end).map { it.toSleepRecord() }
    }

    /**
     * Returns null when the service finds no sleep. The same holds for findLastSleepRecord.
     */
    suspend fun findFirstSleepRecord(): SleepRecord? {
        val firstSleep = migraineService.findFirstSleep()
        return firstSleep?.let { it.toSleepRecord() }
    }

    suspend fun findLastSleepRecord(): SleepRecord? {
        val lastSleep = migraineService.findLastSleep()
        return lastSleep?.let { it.toSleepRecord() }
    }

    companion object
}
