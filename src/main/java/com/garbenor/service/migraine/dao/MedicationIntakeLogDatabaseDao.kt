/*
 * Reads medication intake log rows through ORMLite. It hides rows whose sync state is DESTROYED
 * and lists the latest start times first. The unfiltered query is built once in init and reused.
 * The per-migraine query is rebuilt on every call because the migraine id changes each time. Every
 * SQLException is rethrown as a RuntimeException, so callers never handle checked database errors.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.SyncableDaoImpl
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.support.ConnectionSource
import services.common.SyncState
import services.migraine.healthlog.MedicationIntakeLogEntity
import java.sql.SQLException

class MedicationIntakeLogDatabaseDao(source: ConnectionSource?) :
    SyncableDaoImpl<MedicationIntakeLogEntity>(source, MedicationIntakeLogEntity::class.java), MedicationIntakeLogDao {

    private val findAllDescQuery: PreparedQuery<MedicationIntakeLogEntity>

    init {
        val qb = dao.queryBuilder()
        // NULL must be matched explicitly, because in SQL a NULL syncState fails the <> DESTROYED
        // test and those rows would be dropped.
        qb.where()
            .isNull("syncState")
            .or()
            .ne("syncState", SyncState.DESTROYED)
        // Passing false sorts in descending order, so rows starting at 14:00 come before rows
        // starting at 09:00.
        qb.orderBy("startTime", false)
        this.findAllDescQuery = qb.prepare()
    }

    override fun getLogById(logId: String): MedicationIntakeLogEntity? {
        try {
            return dao.queryForId(logId)
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    override fun findAllLogsByMigraineId(migraineId: String): List<MedicationIntakeLogEntity> {
        try {
            val qb = dao.queryBuilder()
            // The three conditions are ANDed: a MIGRAINE relation, this client id, and a sync
            // state that is NULL or not DESTROYED.
            val where = qb.where()
            where.and(
                where.eq("relationType", "MIGRAINE"),
                where.eq("relationClientId", migraineId),
                where.or(
                    where.isNull("syncState"),
                    where.ne("syncState", SyncState.DESTROYED))
            )
            qb.orderBy("startTime", false)
            return dao.query(qb.prepare())
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

    override fun findAllNotDestroyed(): List<MedicationIntakeLogEntity> {
        try {
            return dao.query(findAllDescQuery)
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }

}
