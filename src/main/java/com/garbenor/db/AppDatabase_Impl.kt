/*
 * Concrete AppDatabase whose open delegate creates, drops and validates the single
 * DoctorShareRequestEntity table and records the schema identity hash in room_master_table.
 * createAllTables runs when the file is first created; on each open the delegate compares the
 * on-disk table with an expected TableInfo and starts the invalidation tracker. The DAO is built
 * lazily once and returned by every doctorShareRequestDao call. The CREATE TABLE text, the column
 * map in onValidateSchema and the identity hash must change together, or opening fails validation.
 */
package com.garbenor.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.garbenor.db.dao.DoctorShareRequestDao
import com.garbenor.db.dao.DoctorShareRequestDao_Impl
import kotlin.reflect.KClass

internal class AppDatabase_Impl : AppDatabase() {
  /**
   * Kotlin lazy is synchronized by default, so concurrent first calls still build one DAO, bound
   * to this database.
   */
  private val _doctorShareRequestDao by lazy { DoctorShareRequestDao_Impl(this) }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database version; the first hash is the value written to
    // room_master_table, which Room checks to detect schema changes.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "8759cc5c31a3c6fb1b67a12a61befaec", "f186d8b96627ac010212f4f59536ddda") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Only the two report columns may be NULL; id is the TEXT primary key.
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS `DoctorShareRequestEntity` (`id` TEXT NOT NULL, `userId` INTEGER NOT NULL, `appId` TEXT NOT NULL, `userTimezone` TEXT NOT NULL, `userLang` TEXT NOT NULL, `doctorId` TEXT NOT NULL, `doctorStateOrTerritory` TEXT NOT NULL, `doctorFullName` TEXT NOT NULL, `doctorEmail` TEXT NOT NULL, `doctorClinic` TEXT NOT NULL, `doctorPlace` TEXT NOT NULL, `doctorAppointmentTime` TEXT NOT NULL, `doctorTimeZone` TEXT NOT NULL, `taylorInfoConsentTime` TEXT NOT NULL, `healthEventsInfoConsentTime` TEXT NOT NULL, `note` TEXT NOT NULL, `migraineListingReport` TEXT, `migraineImpactReport` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL(
            "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row id 42 holds the hash; INSERT OR REPLACE overwrites an existing row instead of
        // failing on the key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8759cc5c31a3c6fb1b67a12a61befaec')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Drops only the entity table; room_master_table stays.
        connection.execSQL("DROP TABLE IF EXISTS `DoctorShareRequestEntity`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Attaches the invalidation tracker to the connection on every open, so observers hear of
        // table changes.
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's FTS sync triggers before any migration runs.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit = dropFtsSyncTriggers(connection)

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsDoctorShareRequestEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, not-null flag, primary-key position, default value and
        // origin (1 means from the entity); id has key position 1, every other column 0.
        _columnsDoctorShareRequestEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsDoctorShareRequestEntity.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("appId", TableInfo.Column("appId", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("userTimezone", TableInfo.Column("userTimezone", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("userLang", TableInfo.Column("userLang", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorId", TableInfo.Column("doctorId", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorStateOrTerritory", TableInfo.Column("doctorStateOrTerritory", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorFullName", TableInfo.Column("doctorFullName", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorEmail", TableInfo.Column("doctorEmail", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorClinic", TableInfo.Column("doctorClinic", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorPlace", TableInfo.Column("doctorPlace", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorAppointmentTime", TableInfo.Column("doctorAppointmentTime", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("doctorTimeZone", TableInfo.Column("doctorTimeZone", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("taylorInfoConsentTime", TableInfo.Column("taylorInfoConsentTime", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("healthEventsInfoConsentTime", TableInfo.Column("healthEventsInfoConsentTime", "TEXT", true, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("note", TableInfo.Column("note", "TEXT", true, 0, null, 1))
        // The not-null flag is false here to match the report columns declared without NOT NULL.
        _columnsDoctorShareRequestEntity.put("migraineListingReport", TableInfo.Column("migraineListingReport", "TEXT", false, 0, null, 1))
        _columnsDoctorShareRequestEntity.put("migraineImpactReport", TableInfo.Column("migraineImpactReport", "TEXT", false, 0, null, 1))
        val _foreignKeysDoctorShareRequestEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDoctorShareRequestEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDoctorShareRequestEntity: TableInfo = TableInfo("DoctorShareRequestEntity", _columnsDoctorShareRequestEntity, _foreignKeysDoctorShareRequestEntity, _indicesDoctorShareRequestEntity)
        // Reads the real column, key and index layout from SQLite for comparison.
        val _existingDoctorShareRequestEntity: TableInfo = read(connection, "DoctorShareRequestEntity")
        // Any difference, such as a column added to the CREATE TABLE but not to this map, fails
        // validation with both layouts in the message.
        if (!_infoDoctorShareRequestEntity.equals(_existingDoctorShareRequestEntity)) {
          return RoomOpenDelegate.ValidationResult(false, ("DoctorShareRequestEntity(com.garbenor.db.entity.DoctorShareRequestEntity).\n"
              + " Expected:\n" + _infoDoctorShareRequestEntity + "\n" + " Found:\n" + _existingDoctorShareRequestEntity))
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables exist, so only the entity table is tracked.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "DoctorShareRequestEntity")
  }

  public override fun clearAllTables(): Unit {
    // false because the table has no foreign keys, matching the empty foreign key set used in
    // validation.
    super.performClear(false, "DoctorShareRequestEntity")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lists the converters the DAO implementation needs so Room can check they were supplied.
    _typeConvertersMap.put(DoctorShareRequestDao::class, DoctorShareRequestDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or auto-migrations are declared, so this set and the list below stay
   * empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun doctorShareRequestDao(): DoctorShareRequestDao = _doctorShareRequestDao
}
