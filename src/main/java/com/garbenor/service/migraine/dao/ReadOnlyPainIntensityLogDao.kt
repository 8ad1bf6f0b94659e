/*
 * Wraps a PainIntensityLogDao and forwards the by-id and per-migraine lookups to it. The other
 * syncable behaviour comes from ReadOnlySyncableDao.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.ReadOnlySyncableDao
import services.migraine.healthlog.PainIntensityLogEntity

class ReadOnlyPainIntensityLogDao(delegate: PainIntensityLogDao) :
    ReadOnlySyncableDao<PainIntensityLogEntity>(delegate), PainIntensityLogDao {

    override fun getLogById(logId: String): PainIntensityLogEntity? {
        // The cast reaches the log-specific lookup on the wrapped DAO.
        return (delegate as PainIntensityLogDao).getLogById(logId)
    }

    override fun findAllLogsByMigraineId(migraineId: String): List<PainIntensityLogEntity> {
        return (delegate as PainIntensityLogDao).findAllLogsByMigraineId(migraineId)
    }
}
