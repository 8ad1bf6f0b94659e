/*
 * Moves the schema from 1656386136 to 1759484410 by creating the tables for the symptom variation,
 * medication intake and relief entry health-log entities. It logs the upgrade message, then
 * creates each table only if it is absent, so re-running the step leaves existing tables and their
 * rows untouched.
 */
package com.garbenor.service.migraine.impl.update_scripts

import com.garbenor.android.common.UpdateScript
import com.garbenor.migraineapp.controller.MainApplication
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import logging.Logger
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity

class _1656386136To1759484410 : UpdateScript {
    override val fromVersion = 1656386136
    override val toVersion = 1759484410
    val resultingVersion: Int
        get() = MainApplication.Companion.databaseVersion()

    override fun update(connectionSource: ConnectionSource) {
        Logger.instance.log(LOG_MESSAGE_UPGRADE)

        // The three calls are independent, so their order does not affect the result.
        TableUtils.createTableIfNotExists(connectionSource, SymptomVariationLogEntity::class.java)
        TableUtils.createTableIfNotExists(connectionSource, MedicationIntakeLogEntity::class.java)
        TableUtils.createTableIfNotExists(connectionSource, ReliefEntryLogEntity::class.java)
    }

    companion object {
        private const val LOG_MESSAGE_UPGRADE =
            "onUpgrade From Version 1656386136 to 1759484410"
    }
}
