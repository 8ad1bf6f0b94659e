/*
 * Moves the schema from version 1656344139 to 1656386136 by adding a sourceType VARCHAR column to
 * table b, run through a DAO built for SleepEvent. The ALTER TABLE has no existence check, so it
 * relies on being run once per database.
 */
package com.garbenor.service.migraine.impl.update_scripts

import com.garbenor.android.common.UpdateScript
import com.garbenor.migraineapp.controller.MainApplication
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import services.sleep.SleepEvent

class _1656344139To1656386136: UpdateScript {
    override val fromVersion = 1656344139
    override val toVersion = 1656386136
    val resultingVersion: Int
        get() = MainApplication.Companion.databaseVersion()

    override fun update(connectionSource: ConnectionSource) {
        val dao = DaoManager.createDao(connectionSource, SleepEvent::class.java)
        dao.executeRaw("ALTER TABLE b ADD COLUMN sourceType VARCHAR")
    }

    companion object {
        private val TAG = _1656344139To1656386136::class.java.name
        private const val LOG_MESSAGE_UPGRADE =
            "onUpgrade From Version 1656344139 to 1656386136"
    }
}
