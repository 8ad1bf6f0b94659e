/*
 * Wraps a MedicationIntakeLogDao and forwards the by-id and per-migraine lookups to it. The other
 * syncable behaviour comes from ReadOnlySyncableDao.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.ReadOnlySyncableDao
import services.migraine.healthlog.MedicationIntakeLogEntity

class ReadOnlyMedicationIntakeLogDao(delegate: MedicationIntakeLogDao) :
    ReadOnlySyncableDao<MedicationIntakeLogEntity>(delegate), MedicationIntakeLogDao {

    override fun getLogById(logId: String): MedicationIntakeLogEntity? {
        // The cast reaches the log-specific lookup on the wrapped DAO.
        return (delegate as MedicationIntakeLogDao).getLogById(logId)
    }

    override fun findAllLogsByMigraineId(migraineId: String): List<MedicationIntakeLogEntity> {
        return (delegate as MedicationIntakeLogDao).findAllLogsByMigraineId(migraineId)
    }
}
