package com.garbenor.db.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.garbenor.db.Converters
import com.garbenor.db.entity.DoctorShareRequestEntity
import java.time.ZonedDateTime
import javax.`annotation`.processing.Generated
import kotlin.Int
import kotlin.String
import kotlin.Suppress
import kotlin.Unit
import kotlin.collections.List
import kotlin.collections.MutableList
import kotlin.collections.mutableListOf
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import report.ImpactReport
import report.ListingReport

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DoctorShareRequestDao_Impl(
  __db: RoomDatabase,
) : DoctorShareRequestDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDoctorShareRequestEntity: EntityInsertAdapter<DoctorShareRequestEntity>

  private val __converters: Converters = Converters()
  init {
    this.__db = __db
    this.__insertAdapterOfDoctorShareRequestEntity = object : EntityInsertAdapter<DoctorShareRequestEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `DoctorShareRequestEntity` (`id`,`userId`,`appId`,`userTimezone`,`userLang`,`doctorId`,`doctorStateOrTerritory`,`doctorFullName`,`doctorEmail`,`doctorClinic`,`doctorPlace`,`doctorAppointmentTime`,`doctorTimeZone`,`taylorInfoConsentTime`,`healthEventsInfoConsentTime`,`note`,`migraineListingReport`,`migraineImpactReport`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DoctorShareRequestEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.userId)
        statement.bindText(3, entity.appId)
        statement.bindText(4, entity.userTimezone)
        statement.bindText(5, entity.userLang)
        statement.bindText(6, entity.doctorId)
        statement.bindText(7, entity.doctorStateOrTerritory)
        statement.bindText(8, entity.doctorFullName)
        statement.bindText(9, entity.doctorEmail)
        statement.bindText(10, entity.doctorClinic)
        statement.bindText(11, entity.doctorPlace)
        val _tmp: String? = __converters.formatDateTime(entity.doctorAppointmentTime)
        if (_tmp == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp)
        }
        statement.bindText(13, entity.doctorTimeZone)
        statement.bindText(14, entity.taylorInfoConsentTime)
        statement.bindText(15, entity.healthEventsInfoConsentTime)
        statement.bindText(16, entity.note)
        val _tmp_1: String? = __converters.serializeEventSet(entity.migraineListingReport)
        if (_tmp_1 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmp_1)
        }
        val _tmp_2: String? = __converters.serializeEvent(entity.migraineImpactReport)
        if (_tmp_2 == null) {
          statement.bindNull(18)
        } else {
          statement.bindText(18, _tmp_2)
        }
      }
    }
  }

  public override suspend fun insertAll(requests: List<DoctorShareRequestEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDoctorShareRequestEntity.insert(_connection, requests)
  }

  public override suspend fun insert(request: DoctorShareRequestEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDoctorShareRequestEntity.insert(_connection, request)
  }

  public override fun getAllFlow(): Flow<List<DoctorShareRequestEntity>> {
    val _sql: String = "SELECT * FROM DoctorShareRequestEntity"
    return createFlow(__db, false, arrayOf("DoctorShareRequestEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getBetween(start: ZonedDateTime, end: ZonedDateTime): List<DoctorShareRequestEntity> {
    val _sql: String = "SELECT * FROM DoctorShareRequestEntity WHERE doctorAppointmentTime BETWEEN ? AND ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpStart: String? = __converters.formatDateTime(start)
        if (_tmpStart == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpStart)
        }
        _argIndex = 2
        val _tmpEnd: String? = __converters.formatDateTime(end)
        if (_tmpEnd == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpEnd)
        }
        readRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAll(): List<DoctorShareRequestEntity> {
    val _sql: String = "SELECT * FROM DoctorShareRequestEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        readRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllAfter(time: ZonedDateTime): List<DoctorShareRequestEntity> {
    val _sql: String = "SELECT * FROM DoctorShareRequestEntity WHERE doctorAppointmentTime > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpTime: String? = __converters.formatDateTime(time)
        if (_tmpTime == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpTime)
        }
        readRows(_stmt)
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): DoctorShareRequestEntity? {
    val _sql: String = "SELECT * FROM DoctorShareRequestEntity WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        readRows(_stmt).firstOrNull()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: String) {
    val _sql: String = "DELETE FROM DoctorShareRequestEntity WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }


  /** Reads every row the statement steps through into an entity. */
  private fun readRows(_stmt: SQLiteStatement): MutableList<DoctorShareRequestEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfAppId: Int = getColumnIndexOrThrow(_stmt, "appId")
    val _columnIndexOfUserTimezone: Int = getColumnIndexOrThrow(_stmt, "userTimezone")
    val _columnIndexOfUserLang: Int = getColumnIndexOrThrow(_stmt, "userLang")
    val _columnIndexOfDoctorId: Int = getColumnIndexOrThrow(_stmt, "doctorId")
    val _columnIndexOfDoctorStateOrTerritory: Int = getColumnIndexOrThrow(_stmt, "doctorStateOrTerritory")
    val _columnIndexOfDoctorFullName: Int = getColumnIndexOrThrow(_stmt, "doctorFullName")
    val _columnIndexOfDoctorEmail: Int = getColumnIndexOrThrow(_stmt, "doctorEmail")
    val _columnIndexOfDoctorClinic: Int = getColumnIndexOrThrow(_stmt, "doctorClinic")
    val _columnIndexOfDoctorPlace: Int = getColumnIndexOrThrow(_stmt, "doctorPlace")
    val _columnIndexOfDoctorAppointmentTime: Int = getColumnIndexOrThrow(_stmt, "doctorAppointmentTime")
    val _columnIndexOfDoctorTimeZone: Int = getColumnIndexOrThrow(_stmt, "doctorTimeZone")
    val _columnIndexOfTaylorInfoConsentTime: Int = getColumnIndexOrThrow(_stmt, "taylorInfoConsentTime")
    val _columnIndexOfHealthEventsInfoConsentTime: Int = getColumnIndexOrThrow(_stmt, "healthEventsInfoConsentTime")
    val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
    val _columnIndexOfMigraineListingReport: Int = getColumnIndexOrThrow(_stmt, "migraineListingReport")
    val _columnIndexOfMigraineImpactReport: Int = getColumnIndexOrThrow(_stmt, "migraineImpactReport")
    val _result: MutableList<DoctorShareRequestEntity> = mutableListOf()
    while (_stmt.step()) {
      val _item: DoctorShareRequestEntity
      val _tmpId: String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpUserId: Long
      _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
      val _tmpAppId: String
      _tmpAppId = _stmt.getText(_columnIndexOfAppId)
      val _tmpUserTimezone: String
      _tmpUserTimezone = _stmt.getText(_columnIndexOfUserTimezone)
      val _tmpUserLang: String
      _tmpUserLang = _stmt.getText(_columnIndexOfUserLang)
      val _tmpDoctorId: String
      _tmpDoctorId = _stmt.getText(_columnIndexOfDoctorId)
      val _tmpDoctorStateOrTerritory: String
      _tmpDoctorStateOrTerritory = _stmt.getText(_columnIndexOfDoctorStateOrTerritory)
      val _tmpDoctorFullName: String
      _tmpDoctorFullName = _stmt.getText(_columnIndexOfDoctorFullName)
      val _tmpDoctorEmail: String
      _tmpDoctorEmail = _stmt.getText(_columnIndexOfDoctorEmail)
      val _tmpDoctorClinic: String
      _tmpDoctorClinic = _stmt.getText(_columnIndexOfDoctorClinic)
      val _tmpDoctorPlace: String
      _tmpDoctorPlace = _stmt.getText(_columnIndexOfDoctorPlace)
      val _tmpDoctorAppointmentTime: ZonedDateTime
      val _tmp: String?
      if (_stmt.isNull(_columnIndexOfDoctorAppointmentTime)) {
        _tmp = null
      } else {
        _tmp = _stmt.getText(_columnIndexOfDoctorAppointmentTime)
      }
      val _tmp_1: ZonedDateTime? = __converters.parseDateTime(_tmp)
      if (_tmp_1 == null) {
        error("Expected NON-NULL 'java.time.ZonedDateTime', but it was NULL.")
      } else {
        _tmpDoctorAppointmentTime = _tmp_1
      }
      val _tmpDoctorTimeZone: String
      _tmpDoctorTimeZone = _stmt.getText(_columnIndexOfDoctorTimeZone)
      val _tmpTaylorInfoConsentTime: String
      _tmpTaylorInfoConsentTime = _stmt.getText(_columnIndexOfTaylorInfoConsentTime)
      val _tmpHealthEventsInfoConsentTime: String
      _tmpHealthEventsInfoConsentTime = _stmt.getText(_columnIndexOfHealthEventsInfoConsentTime)
      val _tmpNote: String
      _tmpNote = _stmt.getText(_columnIndexOfNote)
      val _tmpMigraineListingReport: ListingReport?
      val _tmp_2: String?
      if (_stmt.isNull(_columnIndexOfMigraineListingReport)) {
        _tmp_2 = null
      } else {
        _tmp_2 = _stmt.getText(_columnIndexOfMigraineListingReport)
      }
      _tmpMigraineListingReport = __converters.parseEventSet(_tmp_2)
      val _tmpMigraineImpactReport: ImpactReport?
      val _tmp_3: String?
      if (_stmt.isNull(_columnIndexOfMigraineImpactReport)) {
        _tmp_3 = null
      } else {
        _tmp_3 = _stmt.getText(_columnIndexOfMigraineImpactReport)
      }
      _tmpMigraineImpactReport = __converters.parseEvent(_tmp_3)
      _item = DoctorShareRequestEntity(_tmpId,_tmpUserId,_tmpAppId,_tmpUserTimezone,_tmpUserLang,_tmpDoctorId,_tmpDoctorStateOrTerritory,_tmpDoctorFullName,_tmpDoctorEmail,_tmpDoctorClinic,_tmpDoctorPlace,_tmpDoctorAppointmentTime,_tmpDoctorTimeZone,_tmpTaylorInfoConsentTime,_tmpHealthEventsInfoConsentTime,_tmpNote,_tmpMigraineListingReport,_tmpMigraineImpactReport)
      _result.add(_item)
    }
    return _result
  }
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
