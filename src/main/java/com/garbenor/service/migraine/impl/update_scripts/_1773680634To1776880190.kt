/*
 * Moves the schema from 1773680634 to 1776880190 by adding a metadata TEXT column to eight tables
 * listed by name. One HealthEvent DAO runs the raw SQL for every table, since each statement names
 * its own table.
 */
package com.garbenor.service.migraine.impl.update_scripts

import com.garbenor.android.common.UpdateScript
import com.garbenor.migraineapp.controller.MainApplication
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import services.migraine.health.history.HealthEvent

class _1773680634To1776880190 : UpdateScript {
    override val fromVersion: Int = 1773680634
    override val toVersion: Int = 1776880190
    val resultingVersion: Int
        get() = MainApplication.Companion.databaseVersion()

    override fun update(connectionSource: ConnectionSource) {
        val healthEventDao = DaoManager.createDao(connectionSource, HealthEvent::class.java)
        val affectedTables = listOf(
            "healthevent",
            "b",
            "doctorevent",
            "migraineevent",
            "medication_intake_log",
            "pain_intensity_log",
            "relief_entry_log",
            "symptom_variation_log",
        )
        affectedTables.forEach { addColumnIfNotExists(healthEventDao, it) }
    }

    private fun addColumnIfNotExists(dao: Dao<*, *>, tableName: String, columnName: String = "metadata") {
        val tableInfo = dao.queryRaw("PRAGMA table_info(\"$tableName\")")
        val results = tableInfo.results
        val columnMissing = results.isEmpty() || results.none { it[1] == columnName }
        if (columnMissing) {
            dao.executeRaw("ALTER TABLE \"$tableName\" ADD COLUMN \"$columnName\" TEXT")
        }
    }
}
