/*
 * Builds grouped sleep history for display. It reads one page of boundary rows between two
 * time-of-day strings. Then, for each boundary, it loads the sleep events stored under that
 * boundary date and wraps them as SleepRecord lists. Each DAO query opens its own read-only
 * transaction on the shared TransactionManagerProvider and ends it in finally, so a query that
 * throws still closes its transaction.
 */
package com.garbenor.service.sleep

import com.garbenor.android.common.dao.TransactionManagerProvider
import com.garbenor.migraineapp.dao.MigraineAppReadOnlyDAOFactory
import com.garbenor.service.migraine.MigraineService
import services.sleep.SleepEvent

class SleepEventLocalDataSource(
    private val db: TransactionManagerProvider,
    private val migraineService: MigraineService
) {

    /**
     * Returns at most limit boundary rows after skipping offset of them. Both values go straight
     * to the DAO, so paging counts boundaries, not individual sleeps.
     */
    private suspend fun getSleepsBoundaryInfo(
        limit: Long,
        offset: Long,
        startTime: String,
        endTime: String
    ): List<SleepEventBoundaryInfo> {
        val tm = db.transactionManager
        return try {
            (tm.beginReadOnlyTransaction() as MigraineAppReadOnlyDAOFactory).getSleepDAO().findSleepsForUserBetween(
                limit,
                offset,
                startTime,
                endTime
            )
        } finally {
            tm.endReadOnlyTransaction()
        }
    }

    private suspend fun getSleepsInBoundary(
        boundaryDate: String,
        startAwakeTime: String,
        endAwakeTime: String
    ): List<SleepEvent> {
        val tm = db.transactionManager
        return try {
            (tm.beginReadOnlyTransaction() as MigraineAppReadOnlyDAOFactory).getSleepDAO().findSleepsByKeys(
                boundaryDate,
                startAwakeTime,
                endAwakeTime
            )
        } finally {
            tm.endReadOnlyTransaction()
        }
    }

    /**
     * Counts accepted sleeps in a separate read-only transaction. SleepRecordPagingSource uses
     * this count as its total when it computes itemsAfter.
     */
    suspend fun countSleeps(): Int {
        val tm = db.transactionManager
        return try {
            (tm.beginReadOnlyTransaction() as MigraineAppReadOnlyDAOFactory).getSleepDAO().countAcceptedSleeps()
        } finally {
            tm.endReadOnlyTransaction()
        }
    }

    suspend fun findGroupedPastSleeps(offset: Long, limit: Long): List<SleepRecordWrapper> {
        val sleepHabit = migraineService.findSleepHabit()
        // Formats the habit's awake time as zero-padded HH:MM; for example, hour 7 and minute 5
        // give "07:05".
        val startTime =
            sleepHabit.awakeHour.toString().padStart(2, '0') + ":" + sleepHabit.awakeMinute.toString()
                .padStart(2, '0')
        val endTime =
            sleepHabit.awakeHour.toString().padStart(2, '0') + ":" + sleepHabit.awakeMinute.toString()
                .padStart(2, '0')

        val boundaries = getSleepsBoundaryInfo(limit, offset, startTime, endTime)
        val groupedPastSleeps = mutableListOf<SleepRecordWrapper>()

        // Issues one more query per boundary, so a page of N boundaries costs N+1 queries. It
        // yields N wrappers in boundary order, and a boundary with no sleeps still adds a wrapper
        // with an empty list.
        boundaries.forEach { boundary ->
            val sleepsInWindow = getSleepsInBoundary(boundary.boundaryDate, startTime, endTime)

            val sleepRecords = sleepsInWindow.map { it.toSleepRecord() }

            groupedPastSleeps.add(
                SleepRecordWrapper(
                    sleepEvents = sleepRecords
                )
            )
        }

        return groupedPastSleeps

    }

}
