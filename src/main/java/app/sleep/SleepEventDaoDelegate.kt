/*
 * Exposes the SleepEventRepository queries on top of ReadOnlySyncableDao by forwarding every call,
 * with its arguments unchanged, to the inherited delegate. None of these methods filters, sorts,
 * caches or reshapes data. Results, ordering and exceptions are exactly those of the repository
 * the delegate holds, so any change in behaviour belongs there.
 */
package app.sleep

import com.garbenor.android.common.dao.ReadOnlySyncableDao
import com.garbenor.service.sleep.SleepEventBoundaryInfo
import services.sleep.SleepEvent
import java.util.Date

/**
 * The repository argument is only handed to the superclass constructor; the methods below reach a
 * repository solely through delegate.
 */
class SleepEventDaoDelegate(repository: SleepEventRepository?) : ReadOnlySyncableDao<SleepEvent>(repository), SleepEventRepository {
    /**
     * Each method casts delegate with `as` at call time. A delegate that is null or not a
     * SleepEventRepository therefore fails with an exception on the first call, not at
     * construction.
     */
    override fun findLatestSleep(): SleepEvent? = (delegate as SleepEventRepository).findLatestSleep()

    override fun findCurrentSleep(): SleepEvent? = (delegate as SleepEventRepository).findCurrentSleep()

    override fun countConfirmedSleeps(): Int = (delegate as SleepEventRepository).countConfirmedSleeps()

    override fun countUnacceptedSleeps(): Int = (delegate as SleepEventRepository).countUnacceptedSleeps()

    override fun countUnconfirmedSleeps(): Int = (delegate as SleepEventRepository).countUnconfirmedSleeps()

    override fun findSleepsBetween(startDate: Date?, endDate: Date?): List<SleepEvent> = (delegate as SleepEventRepository).findSleepsBetween(startDate, endDate)

    override fun findUnconfirmedSleeps(): List<SleepEvent> = (delegate as SleepEventRepository).findUnconfirmedSleeps()

    override fun findSleepsInPeriod(startDate: Date?, endDate: Date?): List<SleepEvent> = (delegate as SleepEventRepository).findSleepsInPeriod(startDate, endDate)

    override fun countAcceptedSleeps(): Int = (delegate as SleepEventRepository).countAcceptedSleeps()

    override fun findSleepsByKeys(boundary: String, startBoundary: String, endBoundary: String): List<SleepEvent> =
        (delegate as SleepEventRepository).findSleepsByKeys(boundary, startBoundary, endBoundary)

    override fun findSleepsForUserBetween(limit: Long, startPos: Long, startBoundary: String, endBoundary: String): List<SleepEventBoundaryInfo> =
        (delegate as SleepEventRepository).findSleepsForUserBetween(limit, startPos, startBoundary, endBoundary)

    override fun findSleepsSince(date: Date?, limit: Long?): MutableList<SleepEvent> = (delegate as SleepEventRepository).findSleepsSince(date, limit)
}
