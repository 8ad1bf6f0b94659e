/*
 * Reads relief entry log rows through ORMLite, excluding DESTROYED rows and ordering by start
 * time, latest first. The all-rows query is prepared once in init, while the per-migraine query is
 * rebuilt on each call. SQLExceptions become RuntimeExceptions.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.SyncableDaoImpl
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.support.ConnectionSource
import services.common.SyncState
import services.migraine.healthlog.ReliefEntryLogEntity
import java.sql.SQLException

class ReliefEntryLogDatabaseDao(source: ConnectionSource?) : SyncableDaoImpl<ReliefEntryLogEntity>(
    source, ReliefEntryLogEntity::class.java), ReliefEntryLogDao {

    private val findAllDescQuery: PreparedQuery<ReliefEntryLogEntity>

    init {
        val qb = dao.queryBuilder()
        // isNull is needed beside ne, because a NULL syncState fails the SQL <> comparison and
        // those rows would vanish.
        qb.where()
            .isNull("syncState")
            .or()
            .ne("syncState", SyncState.DESTROYED)
        qb.orderBy("startTime", false)
        this.findAllDescQuery = qb.prepare()
    }

    override fun getLogById(logId: String) = try {
        dao.queryForId(logId)
    } catch (e: SQLException) {
        throw RuntimeException(e)
    }

    override fun findAllLogsByMigraineId(migraineId: String) = try {
        val qb = dao.queryBuilder()
        // The MIGRAINE relation, the client id and the not-DESTROYED check must all hold.
        val where = qb.where()
        where.and(
            where.eq("relationType", "MIGRAINE"),
            where.eq("relationClientId", migraineId),
            where.or(
                where.isNull("syncState"),
                where.ne("syncState", SyncState.DESTROYED))
        )
        // With false the order is descending, so a 14:00 entry is listed before a 09:00 entry.
        qb.orderBy("startTime", false)
        dao.query(qb.prepare())!!
    } catch (e: SQLException) {
        throw RuntimeException(e)
    }

    override fun findAllNotDestroyed(): MutableList<ReliefEntryLogEntity> {
        try {
            return dao.query(findAllDescQuery)
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

}
