/*
 * Implements SleepEventRepository with ORMLite queries on the SleepEvent table, inheriting the dao
 * handle and the two-argument earlier-than overloads from SyncableDaoImpl. The queries written
 * here hide rows whose syncState is DESTROYED, and the lists they return are ordered newest start
 * first. One prepared query, built in init, is shared by findCurrentSleep and findAllNotDestroyed;
 * the other methods build a fresh query on each call. The two boundary methods use raw SQLite SQL
 * to group sleeps into local-time days, and SQLExceptions are rethrown as unchecked
 * RuntimeExceptions.
 */
package app.sleep

import com.garbenor.android.common.dao.SyncableDaoImpl
import com.garbenor.service.sleep.SleepEventBoundaryInfo
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.SelectArg
import com.j256.ormlite.stmt.Where
import com.j256.ormlite.support.ConnectionSource
import services.common.SyncState
import services.common.Syncable
import services.sleep.SleepEvent
import java.sql.SQLException
import java.util.Date

class SleepEventOrmDao(connectionSource: ConnectionSource?) : SyncableDaoImpl<SleepEvent>(connectionSource, SleepEvent::class.java), SleepEventRepository {

    companion object {
        @JvmStatic
        private val TAG = SleepEventOrmDao::class.java.canonicalName
    }

    /**
     * Prepared once: rows with a null or non-DESTROYED syncState, newest startTime first, so its
     * first row is the latest surviving sleep.
     */
    private val notDestroyedQuery: PreparedQuery<SleepEvent>

    init {
        val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
        // The isNull branch is needed because SQL's `syncState <> 'DESTROYED'` evaluates to NULL,
        // not true, when syncState is null, so those rows would otherwise be dropped.
        queryBuilder.where().isNull("syncState")
                .or()
                .ne("syncState", SyncState.DESTROYED)
        queryBuilder.orderBy("startTime", false)
        notDestroyedQuery = queryBuilder.prepare()
    }

    override fun findLatestSleep(): SleepEvent? {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            queryBuilder.where().isNull("syncState")
                    .or()
                    .ne("syncState", SyncState.DESTROYED)
            // Descending order, so the first row returned is the non-destroyed sleep with the
            // latest start.
            queryBuilder.orderBy("startTime", false)
            // This rebuilds the same query as notDestroyedQuery. countOf() counts every row,
            // destroyed ones too, so it only skips the query when the table is empty; if all rows
            // are DESTROYED, queryForFirst finds nothing and returns null.
            return if (dao.countOf() > 0) dao.queryForFirst(queryBuilder.prepare()) as SleepEvent? else null
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * The sleep is chosen by start time alone; endTime is not consulted.
     */
    override fun findCurrentSleep(): SleepEvent? {
        try {
            return if (dao.countOf() > 0) dao.queryForFirst(notDestroyedQuery) as SleepEvent? else null
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Forwards to the inherited two-argument overload, naming endTime as the column compared with
     * date; findAllEarlierThen does the same.
     */
    override fun countAllEarlierThen(date: Date?): Long {
        return countAllEarlierThen(date, "endTime")
    }

    /**
     * where.and(a, b) joins the two clauses already built on this Where, giving confirmed = true
     * AND (syncState IS NULL OR syncState NOT IN DESTROYED).
     */
    override fun countConfirmedSleeps(): Int {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            val where: Where<SleepEvent, String> = queryBuilder.where()
            where.and(
                    where.eq("confirmed", true),
                    where.isNull("syncState")
                            .or()
                            .notIn("syncState", SyncState.DESTROYED)
            )
            // setCountOf makes the statement a SELECT COUNT(*). countOf returns a Long and toInt()
            // keeps only its low 32 bits, so counts above Int.MAX_VALUE wrap.
            queryBuilder.setCountOf(true)
            return dao.countOf(queryBuilder.prepare()).toInt()
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    override fun countUnacceptedSleeps(): Int {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            // This is a plain equality, so only UNACCEPTED rows match and rows with a null
            // syncState never do.
            queryBuilder.where().eq("syncState", SyncState.UNACCEPTED)
            queryBuilder.orderBy("startTime", false)
            queryBuilder.setCountOf(true)
            return dao.countOf(queryBuilder.prepare()).toInt()
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Uses the same filter as findUnconfirmedSleeps, so the count equals the size of that list.
     */
    override fun countUnconfirmedSleeps(): Int {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            val where: Where<SleepEvent, String> = queryBuilder.where()
            where.and(
                    where.eq("confirmed", false),
                    where.isNull("syncState")
                            .or()
                            .notIn("syncState", SyncState.DESTROYED, SyncState.UNACCEPTED)
            )
            queryBuilder.setCountOf(true)
            return dao.countOf(queryBuilder.prepare()).toInt()
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    override fun findAllEarlierThen(date: Date?): MutableList<SleepEvent> {
        return findAllEarlierThen(date, "endTime")
    }

    override fun findAllNotDestroyed(): MutableList<SleepEvent> {
        try {
            return dao.query(notDestroyedQuery) as MutableList<SleepEvent>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    override fun findUnconfirmedSleeps(): MutableList<SleepEvent> {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            val where: Where<SleepEvent, String> = queryBuilder.where()
            where.and(
                    where.eq("confirmed", false),
                    where.isNull("syncState")
                            .or()
                            .notIn("syncState", SyncState.DESTROYED, SyncState.UNACCEPTED)
            )
            queryBuilder.orderBy("startTime", false)
            return queryBuilder.query() as MutableList<SleepEvent>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Keeps non-destroyed sleeps that overlap the window: endTime > startDate and startTime <
     * endDate, with a null time leaving its side open. For a 22:00–06:00 window, a 23:00–07:00
     * sleep is kept. A 20:00–22:00 sleep is dropped, because the strict test rejects an end equal
     * to startDate.
     */
    override fun findSleepsInPeriod(startDate: Date?, endDate: Date?): MutableList<SleepEvent> {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            // For a null bound, `_id IS NOT NULL` fills the second operand of where.or(). It holds
            // for every row with an id, so that side of the window is unbounded.
            val where: Where<SleepEvent, String> = queryBuilder.where()
            where.and(
                    where.or(where.isNull("endTime"), (if (startDate == null) where.isNotNull("_id") else where.gt("endTime", startDate))),
                    where.or(where.isNull("startTime"), (if (endDate == null) where.isNotNull("_id") else where.lt("startTime", endDate))),
                    where.isNull("syncState")
                            .or()
                            .ne("syncState", SyncState.DESTROYED)
            )
            queryBuilder.orderBy("startTime", false)
            return queryBuilder.query() as MutableList<SleepEvent>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Uses the same window test as findSleepsInPeriod plus confirmed = true, so it returns a
     * subset of that method's rows for the same dates.
     */
    override fun findSleepsBetween(startDate: Date?, endDate: Date?): MutableList<SleepEvent> {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            val where: Where<SleepEvent, String> = queryBuilder.where()
            where.and(
                    where.eq("confirmed", true),
                    where.or(
                            where.isNull("endTime"),
                            (if (startDate == null) where.isNotNull("_id") else where.gt("endTime", startDate))
                    ),
                    where.or(
                            where.isNull("startTime"),
                            (if (endDate == null) where.isNotNull("_id") else where.lt("startTime", endDate))
                    ),
                    where.isNull("syncState")
                            .or()
                            .ne("syncState", SyncState.DESTROYED)
            )
            queryBuilder.orderBy("startTime", false)
            return queryBuilder.query() as MutableList<SleepEvent>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Matches non-destroyed sleeps whose day key equals boundary. The CASE divides startTime by
     * 1000 to turn milliseconds into seconds, reads it as local HH:MM and compares it as text, so
     * the boundaries must be zero-padded. With startBoundary "18:00" and endBoundary "12:00", a
     * start at 23:15 on day D keys to D 18:00:00, and one at 02:30 keys to D-1 18:00:00. boundary
     * must therefore use datetime()'s "YYYY-MM-DD HH:MM:SS" form.
     */
    override fun findSleepsByKeys(boundary: String, startBoundary: String, endBoundary: String): List<SleepEvent> {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            // The SelectArgs fill the ? marks in order: startBoundary, startBoundary, endBoundary,
            // startBoundary, boundary. A start between the two boundaries, such as 15:00 with the
            // values above, reaches ELSE and keys to its own local timestamp one day earlier,
            // seconds included.
            val where = queryBuilder.where()
            where.and(
                    where.isNull("syncState").or().notIn("syncState", SyncState.DESTROYED),
                    where.raw("CASE " +
                            "WHEN strftime('%H:%M', datetime(startTime / 1000, 'unixepoch', 'localtime')) >= ? " +
                            // If the event starts after the start
                            "THEN datetime(strftime('%Y-%m-%d', datetime(startTime / 1000, 'unixepoch', 'localtime')) || ' ' || ? || ':00') " +
                            "WHEN strftime('%H:%M', datetime(startTime / 1000, 'unixepoch', 'localtime')) < ? " +
                            // Moving sleeps to be assigned to the previous day
                            "THEN datetime(strftime('%Y-%m-%d', datetime(startTime / 1000, 'unixepoch', 'localtime', '-1 day')) || ' ' || ? || ':00') " +
                            "ELSE datetime(startTime / 1000, 'unixepoch', 'localtime', '-1 day') " +
                            "END = ?",
                            SelectArg(SqlType.STRING, startBoundary),
                            SelectArg(SqlType.STRING, startBoundary),
                            SelectArg(SqlType.STRING, endBoundary),
                            SelectArg(SqlType.STRING, startBoundary),
                            SelectArg(SqlType.STRING, boundary))
            )
            queryBuilder.orderBy("startTime", false)
            return queryBuilder.query() as List<SleepEvent>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Pages through day groups, not sleeps. Each non-destroyed row gets the key that
     * findSleepsByKeys matches, except that ELSE keeps the unshifted start timestamp. Groups come
     * back newest key first with their row counts, and startPos counts skipped groups, so limit 7
     * with startPos 14 gives the third page of seven.
     */
    override fun findSleepsForUserBetween(limit: Long, startPos: Long, startBoundary: String, endBoundary: String): List<SleepEventBoundaryInfo> {
        try {
            val query = "WITH EventGroups AS ( SELECT *, " +
                    "CASE " +
                    "WHEN strftime('%H:%M', datetime(startTime / 1000, 'unixepoch', 'localtime')) >= ? THEN datetime(strftime('%Y-%m-%d', datetime(startTime / 1000, 'unixepoch', 'localtime')) || ' ' || ? || ':00') " +
                    "WHEN strftime('%H:%M', datetime(startTime / 1000, 'unixepoch', 'localtime')) < ? THEN datetime(strftime('%Y-%m-%d', datetime(startTime / 1000, 'unixepoch', 'localtime', '-1 day')) || ' ' || ? || ':00') " +
                    "ELSE datetime(startTime / 1000, 'unixepoch', 'localtime') " +
                    "END AS groupBoundary " +
                    "FROM b WHERE (syncState IS NULL OR syncState != 'DESTROYED') " +
                    ") " +
                    "SELECT groupBoundary AS boundaryDate, COUNT(*) as count " +
                    "FROM EventGroups " +
                    "GROUP BY groupBoundary " +
                    "ORDER BY groupBoundary DESC LIMIT ? OFFSET ?"
            // queryRaw takes string arguments, hence toString() on limit and startPos. The first
            // four values fill the CASE marks in the same order as in findSleepsByKeys.
            val results = dao.queryRaw(query, startBoundary, startBoundary, endBoundary, startBoundary, limit.toString(), startPos.toString())

            // Each row is a String array in SELECT order, boundaryDate then COUNT(*), which is
            // never null. A null startTime falls through to a null key, so those rows form one
            // group, which SQLite sorts last under DESC.
            return results.results.map {
                // The results should contain the range start
                SleepEventBoundaryInfo(
                        it[0],
                        it[1].toLong()
                )
            }
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * The filter is startTime <= date, so it returns non-destroyed sleeps that started at or
     * before date, newest first, capped at limit rows.
     */
    override fun findSleepsSince(date: Date?, limit: Long?): MutableList<SleepEvent> {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            val where: Where<SleepEvent, String> = queryBuilder.where()
            where.and(
                    where.le("startTime", date),
                    where.isNull("syncState")
                            .or()
                            .ne("syncState", SyncState.DESTROYED)
            )
            queryBuilder.orderBy("startTime", false)
                    .limit(limit)
            return queryBuilder.query() as MutableList<SleepEvent>
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    /**
     * Counts every row whose syncState is null or not DESTROYED, UNACCEPTED included, so it
     * matches findAllNotDestroyed().size.
     */
    override fun countAcceptedSleeps(): Int {
        try {
            val queryBuilder: QueryBuilder<SleepEvent, String> = dao.queryBuilder()
            queryBuilder
                    .where()
                    .isNull("syncState")
                    .or()
                    .notIn("syncState", SyncState.DESTROYED)
            queryBuilder.setCountOf(true)
            return dao.countOf(queryBuilder.prepare()).toInt()
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

}
