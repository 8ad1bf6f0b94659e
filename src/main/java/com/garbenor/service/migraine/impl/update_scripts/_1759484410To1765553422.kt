/*
 * Moves the schema from 1759484410 to 1765553422 by creating the pain intensity log table and then
 * adding startTimeUnsure and endTimeUnsure INTEGER columns to all four health-log tables. update
 * builds one DAO per table, and migrateTable passes each one through addColumnIfNotExists. That
 * method inspects the table's columns before altering it, so repeating the step adds nothing
 * twice.
 */
package com.garbenor.service.migraine.impl.update_scripts

import com.garbenor.android.common.UpdateScript
import com.garbenor.migraineapp.controller.MainApplication
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import logging.Logger
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity

class _1759484410To1765553422 : UpdateScript {
    override val fromVersion = 1759484410
    override val toVersion = 1765553422
    val resultingVersion: Int
        get() = MainApplication.Companion.databaseVersion()

    override fun update(connectionSource: ConnectionSource) {
        Logger.instance.log(LOG_MESSAGE_UPGRADE)

        // Created first so the pain intensity table exists before its columns are checked; if the
        // entity already maps both columns, the checks below skip them.
        TableUtils.createTableIfNotExists(connectionSource, PainIntensityLogEntity::class.java)

        val medicationIntakeLogDao = DaoManager.createDao(connectionSource, MedicationIntakeLogEntity::class.java)
        val symptomVariationLogDao = DaoManager.createDao(connectionSource, SymptomVariationLogEntity::class.java)
        val reliefEntryLogDao = DaoManager.createDao(connectionSource, ReliefEntryLogEntity::class.java)
        val painIntensityDao = DaoManager.createDao(connectionSource, PainIntensityLogEntity::class.java)

        migrateTable(medicationIntakeLogDao, "medication_intake_log")
        migrateTable(symptomVariationLogDao, "symptom_variation_log")
        migrateTable(reliefEntryLogDao, "relief_entry_log")
        migrateTable(painIntensityDao, "pain_intensity_log")
    }

    private fun migrateTable(dao: Dao<*, *>, tableName: String) {
        addColumnIfNotExists(dao, tableName, "startTimeUnsure", "ALTER TABLE $tableName ADD COLUMN startTimeUnsure INTEGER")
        addColumnIfNotExists(dao, tableName, "endTimeUnsure", "ALTER TABLE $tableName ADD COLUMN endTimeUnsure INTEGER")
    }

    private fun addColumnIfNotExists(dao: Dao<*, *>, table: String, column: String, sql: String) {
        val tableInfo = dao.queryRaw("PRAGMA table_info($table);")
        val results = tableInfo.results
        val columnsMissing = results.isEmpty() || results.none() { it[1] == column }
        if (columnsMissing) {
            dao.executeRaw(sql)
        }
    }

    companion object {
        private const val LOG_MESSAGE_UPGRADE =
            "onUpgrade From Version 1656386136 to 1759484410"
    }
}
