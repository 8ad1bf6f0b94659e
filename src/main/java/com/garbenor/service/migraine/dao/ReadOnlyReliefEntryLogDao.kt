/*
 * Wraps a ReliefEntryLogDao and forwards the by-id and per-migraine lookups to it. The other
 * syncable behaviour comes from ReadOnlySyncableDao.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.ReadOnlySyncableDao
import services.migraine.healthlog.ReliefEntryLogEntity

class ReadOnlyReliefEntryLogDao(delegate: ReliefEntryLogDao) :
    ReadOnlySyncableDao<ReliefEntryLogEntity>(delegate), ReliefEntryLogDao {

    override fun getLogById(logId: String): ReliefEntryLogEntity? {
        // The cast reaches the log-specific lookup on the wrapped DAO.
        return (delegate as ReliefEntryLogDao).getLogById(logId)
    }

    override fun findAllLogsByMigraineId(migraineId: String): List<ReliefEntryLogEntity> {
        return (delegate as ReliefEntryLogDao).findAllLogsByMigraineId(migraineId)
    }
}
