/*
 * Opens the app's SQLite database through ORMLite and keeps its schema in step with the app
 * version. The schema version is the app's version code, so installing a newer build triggers
 * onUpgrade. A new install creates every table in the entity list, in list order. An upgrade runs
 * the scripts that UpdateScripts returns for the old version, each inside its own savepoint.
 * clearDatabase deletes the whole file.
 */
package com.garbenor.migraineapp.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.garbenor.android.common.UpdateScripts
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.geolocation.dao.WeatherEntity
import com.garbenor.service.migraine.MigraineAttackType
import com.garbenor.service.migraine.MigraineMedication
import com.garbenor.service.migraine.MigraineMenstrualCycleStatus
import com.garbenor.service.migraine.MigrainePainIntensity
import com.garbenor.service.migraine.MigrainePainPosition
import com.garbenor.service.migraine.MigrainePainReliefAction
import com.garbenor.service.migraine.MigrainePainTrigger
import com.garbenor.service.migraine.MigrainePatientActivity
import com.garbenor.service.migraine.MigrainePatientAura
import com.garbenor.service.migraine.MigrainePatientLocation
import com.garbenor.service.migraine.MigraineSymptom
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException
import java.sql.Savepoint
import java.util.Collections
import logging.Logger
import services.migraine.AttackType
import services.migraine.DailyPainTrigger
import services.migraine.Medication
import services.migraine.MigraineEvent
import services.migraine.NamedPatientCustomizableOrder
import services.migraine.PainReliefAction
import services.migraine.PainTrigger
import services.migraine.Patient
import services.migraine.PatientActivity
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.PreventiveMedicationEntity
import services.migraine.Symptom
import services.migraine.health.history.HealthEvent
import services.migraine.healthlog.MedicationIntakeLogEntity
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.healthlog.ReliefEntryLogEntity
import services.migraine.healthlog.SymptomVariationLogEntity
import services.sleep.SleepEvent
import services.sleep.SleepHabit
import services.medication.DoctorEvent

/**
 * This class is responsible for creating and upgrading the database schema. It helps to establish
 * the schema on application installs and update the schema when the tables are modified. It also
 * manages the scripts (executed) for particular versions of the app.
 *
 */
class DatabaseHelper(context: Context): OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, MainApplication.getVersionCode()) {
  /**
   * Shared constants used to open the helper and create its tables.
   */
  companion object {
    private val TAG = DatabaseHelper::class.java.name

    const val DATABASE_NAME = "migraine.db"

    /**
     * Every entity here gets a table on first create; a new entity must be added here and, for
     * existing installs, through an update script, because onCreate does not run again.
     */
    val ENTITY_CLASSES: List<Class<out Any>> =  listOf(
      MigraineEvent::class.java,
      Patient::class.java,
      PatientLocation::class.java,
      PainTrigger::class.java,
      PainReliefAction::class.java,
      Medication::class.java,
      PatientActivity::class.java,
      Symptom::class.java,
      PatientAura::class.java,
      MigrainePainTrigger::class.java,
      MigrainePainReliefAction::class.java,
      MigraineMedication::class.java,
      MigrainePatientActivity::class.java,
      MigraineSymptom::class.java,
      MigrainePatientAura::class.java,
      MigrainePainPosition::class.java,
      SleepEvent::class.java,
      SleepHabit::class.java,
      WeatherEntity::class.java,
      DailyPainTrigger::class.java,
      NamedPatientCustomizableOrder::class.java,
      AttackType::class.java,
      MigraineAttackType::class.java,
      MigrainePatientLocation::class.java,
      MigrainePainIntensity::class.java,
      MigraineMenstrualCycleStatus::class.java,
      DoctorEvent::class.java,
      HealthEvent::class.java,
      SymptomVariationLogEntity::class.java,
      MedicationIntakeLogEntity::class.java,
      ReliefEntryLogEntity::class.java,
      PainIntensityLogEntity::class.java,
      PreventiveMedicationEntity::class.java
    )
      .let { Collections.unmodifiableList(it) }
  }

  override fun onConfigure(db: SQLiteDatabase?) {
    // Runs before the database opens; write-ahead logging lets readers proceed while a write is in
    // progress.
    db?.enableWriteAheadLogging()
  }

  override fun onCreate(
    sqliteDatabase: SQLiteDatabase,
    connectionSource: ConnectionSource
  ) {
    try {
      Logger.info("onCreate")
      createTables()
    } catch (e: Exception) {
      // Rethrown as unchecked so opening the database fails instead of continuing with missing
      // tables.
      throw RuntimeException(e)
    }
  }

  @Throws(SQLException::class)
  private fun createTables() {
    // Stops at the first failing table, leaving the tables created before it in place.
    for (entityClass in ENTITY_CLASSES) {
      TableUtils.createTable(connectionSource, entityClass)
    }
  }

  override fun onUpgrade(
    sqliteDatabase: SQLiteDatabase,
    connectionSource: ConnectionSource,
    oldVersion: Int,
    newVersion: Int
  ) {
    Logger.info("onUpgrade: oldVersion - $oldVersion; newVersion - $newVersion")
    // With no scripts for the old version, the loop does nothing and only the finish message is
    // logged.
    for (script in UpdateScripts.getUpdateScripts(oldVersion)) {
      Logger.info(String.format("Running update script: %s", script))

      var savepoint: Savepoint? = null
      try {
        // Each script gets its own savepoint, so a failure rolls back only that script while
        // earlier committed scripts stay applied.
        savepoint = connectionSource.getReadWriteConnection(null).setSavePoint(TAG)

        script.update(connectionSource)

        // Committed per script rather than once at the end.
        connectionSource.getReadWriteConnection(null).commit(savepoint)
      } catch (e: Exception) {
        // The savepoint is null when setting it threw, so there is nothing to roll back.
        if (savepoint != null) {
          try {
            connectionSource.getReadWriteConnection(null).rollback(savepoint)
          } catch (rollbackException: SQLException) {
            // A failed rollback is thrown in place of the original script error.
            throw RuntimeException(rollbackException)
          }
        }

        // Runtime exceptions are rethrown as they are to avoid wrapping them twice; any failure
        // stops the remaining scripts.
        if(e is RuntimeException) {
          throw e
        }

        throw RuntimeException(e)
      }
    }
    Logger.info("Finished running all update scripts")
  }

  fun clearDatabase() {
    // The helper is closed first so the database file is not held open while it is deleted.
    this.close()
    // Throws NullPointerException if the application context is not available.
    MainApplication.getContext()!!.deleteDatabase(DATABASE_NAME)
    // Drops cached DAOs bound to the deleted database so later lookups create new ones.
    DaoManager.clearCache()
  }
}
