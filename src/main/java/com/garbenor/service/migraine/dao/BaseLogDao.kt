/*
 * Shared lookup contract for the migraine health-log DAOs, built on the generic syncable DAO.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.SyncableDao
import services.migraine.healthlog.BaseLogEntity

interface BaseLogDao<T : BaseLogEntity<T>> : SyncableDao<T> {

    fun getLogById(logId: String): T?

    fun findAllLogsByMigraineId(migraineId: String): List<T>

    fun destroyAll()
}
