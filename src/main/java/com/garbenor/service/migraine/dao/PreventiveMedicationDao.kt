/*
 * DAO contract for preventive medication entities, declaring the not-destroyed listing as a List.
 */
package com.garbenor.service.migraine.dao

import com.garbenor.android.common.dao.SyncableDao
import services.migraine.PreventiveMedicationEntity

interface PreventiveMedicationDao : SyncableDao<PreventiveMedicationEntity> {

    override fun findAllNotDestroyed(): List<PreventiveMedicationEntity>
}
