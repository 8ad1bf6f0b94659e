/*
 * Lists preventive medication rows whose sync state is NULL or anything other than DESTROYED. It
 * uses one query prepared at construction and rethrows SQLException unchecked.
 */
package com.garbenor.service.migraine.dao

import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.support.ConnectionSource
import services.common.SyncState
import services.migraine.PreventiveMedicationEntity
import java.sql.SQLException

class PreventiveMedicationDatabaseDao(connectionSource: ConnectionSource) :
    NamedPatientCustomizableBaseDAO<PreventiveMedicationEntity>(connectionSource, PreventiveMedicationEntity::class.java, null),
    PreventiveMedicationDao {

    private val findAllDescQuery: PreparedQuery<PreventiveMedicationEntity>

    init {
        val qb = dao.queryBuilder()
        qb.where()
            .isNull("syncState")
            .or()
            .ne("syncState", SyncState.DESTROYED)
        // Unlike the log DAOs, this query sets no orderBy, so the database decides the result
        // order.
        this.findAllDescQuery = qb.prepare()
    }

    override fun findAllNotDestroyed(): MutableList<PreventiveMedicationEntity> {
        try {
            return dao.query(findAllDescQuery)
        } catch (e: SQLException) {
            throw RuntimeException(e)
        }
    }
}
