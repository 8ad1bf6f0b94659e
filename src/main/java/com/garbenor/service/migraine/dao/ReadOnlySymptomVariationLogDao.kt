/*
 * Wraps a SymptomVariationLogDao and forwards the by-id and per-migraine lookups to it. The other
 * syncable behaviour comes from ReadOnlySyncableDao.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.ReadOnlySyncableDao
import services.migraine.healthlog.SymptomVariationLogEntity

class ReadOnlySymptomVariationLogDao(delegate: SymptomVariationLogDao) :
    ReadOnlySyncableDao<SymptomVariationLogEntity>(delegate), SymptomVariationLogDao {

    override fun getLogById(logId: String): SymptomVariationLogEntity? {
        // The cast reaches the log-specific lookup on the wrapped DAO.
        return (delegate as SymptomVariationLogDao).getLogById(logId)
    }

    override fun findAllLogsByMigraineId(migraineId: String): List<SymptomVariationLogEntity> {
        return (delegate as SymptomVariationLogDao).findAllLogsByMigraineId(migraineId)
    }
}
