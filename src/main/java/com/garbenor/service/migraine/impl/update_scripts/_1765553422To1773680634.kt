/*
 * Moves the schema from 1765553422 to 1773680634 by creating the preventive medication table if it
 * is absent. It then adds a sourceType VARCHAR column to healthevent and a profileImageUrl VARCHAR
 * column to patient. The two DAOs only carry these raw ALTER TABLE statements, which run without
 * an existence check, so this step expects to run once per database.
 */
package com.garbenor.service.migraine.impl.update_scripts

import com.garbenor.android.common.UpdateScript
import com.garbenor.migraineapp.controller.MainApplication
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import services.migraine.Patient
import services.migraine.PreventiveMedicationEntity
import services.migraine.health.history.HealthEvent

class _1765553422To1773680634 : UpdateScript {
    override val fromVersion: Int = 1765553422
    override val toVersion: Int = 1773680634
    val resultingVersion: Int
        get() = MainApplication.Companion.databaseVersion()

    override fun update(connectionSource: ConnectionSource) {
        // new tables
        TableUtils.createTableIfNotExists(connectionSource, PreventiveMedicationEntity::class.java)

        // dao's
        val healthEventDao = DaoManager.createDao(connectionSource, HealthEvent::class.java)
        val patientDao = DaoManager.createDao(connectionSource, Patient::class.java)

        // schema changes
        healthEventDao.executeRaw(ADD_SOURCE_TYPE_COLUMN)
        patientDao.executeRaw(ADD_PROFILE_IMAGE_URL_COLUMN)
    }

    companion object {
        private const val ADD_SOURCE_TYPE_COLUMN = "ALTER TABLE healthevent ADD COLUMN sourceType VARCHAR"
        private const val ADD_PROFILE_IMAGE_URL_COLUMN = "ALTER TABLE patient ADD COLUMN profileImageUrl VARCHAR"
    }
}
