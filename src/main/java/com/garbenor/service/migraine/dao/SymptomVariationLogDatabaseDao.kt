/*
 * Reads symptom variation log rows through the ORMLite DAO inherited from SyncableDaoImpl. Rows
 * whose syncState is DESTROYED are left out, while rows with no sync state are kept. Both list
 * queries return the newest entries first, ordered by startTime. Any SQLException is rethrown
 * wrapped in a RuntimeException, so callers only ever see unchecked failures.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.SyncableDaoImpl
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.support.ConnectionSource
import java.sql.SQLException
import services.common.SyncState
import services.migraine.healthlog.SymptomVariationLogEntity

class SymptomVariationLogDatabaseDao(connectionSource: ConnectionSource) :
    SyncableDaoImpl<SymptomVariationLogEntity>(connectionSource, SymptomVariationLogEntity::class.java),
    SymptomVariationLogDao {

    /**
     * The query is prepared once, when the DAO is built, and findAllNotDestroyed reuses it on
     * every call. The isNull branch is needed because in SQL, ne alone never matches a row whose
     * syncState is NULL.
     */
    private val findAllDescQuery: PreparedQuery<SymptomVariationLogEntity> = dao.queryBuilder().run {
        where().isNull("syncState")
            .or()
            .ne("syncState", SyncState.DESTROYED)
        orderBy("startTime", false)
        prepare()
    }

    /**
     * When no row has this id, null is returned.
     */
    override fun getLogById(logId: String) = try {
        dao.queryForId(logId) as SymptomVariationLogEntity?
    } catch (e: SQLException) {
        throw RuntimeException(e)
    }

    override fun findAllLogsByMigraineId(migraineId: String) = try {
        dao
            .queryBuilder()
            .let { builder: QueryBuilder<SymptomVariationLogEntity, String> ->
                builder.where().run {
                    // All three parts must hold: the log is attached to a migraine, its
                    // relationClientId equals migraineId, and its syncState is either unset or
                    // anything other than DESTROYED.
                    and(
                        eq("relationType", "MIGRAINE"),
                        eq("relationClientId", migraineId),
                        or(
                            isNull("syncState"),
                            ne("syncState", SyncState.DESTROYED)
                        )
                    )
                    builder.orderBy("startTime", false)
                    dao.query(builder.prepare())
                }
            }
    } catch (e: SQLException) {
        throw RuntimeException(e)
    }

    override fun findAllNotDestroyed() = try {
        dao.query(findAllDescQuery)
    } catch (e: SQLException) {
        throw RuntimeException(e)
    }

}
