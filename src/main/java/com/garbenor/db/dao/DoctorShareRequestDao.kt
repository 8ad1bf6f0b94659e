/*
 * Declares the Room queries for stored doctor-share requests; Room's generated
 * DoctorShareRequestDao_Impl runs each one on the database and maps the rows back to entities
 * through Converters.
 */
package com.garbenor.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.garbenor.db.entity.DoctorShareRequestEntity
import kotlinx.coroutines.flow.Flow
import java.time.ZonedDateTime

/**
 * Doctor-share requests in the Room database. Appointment times are stored as ISO zoned date-time
 * text (see Converters), so they are compared as text.
 */
@Dao
interface DoctorShareRequestDao {

    /**
     * The Flow emits the whole table again each time Room sees the table change.
     */
    @Query("SELECT * FROM DoctorShareRequestEntity")
    fun getAllFlow(): Flow<List<DoctorShareRequestEntity>>

    /**
     * REPLACE means a request whose id is already stored overwrites that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(requests: List<DoctorShareRequestEntity>)

    @Query("DELETE FROM DoctorShareRequestEntity WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Both bounds are inclusive and compared as text. Unlike the other reads, this one is not
     * suspend, so it blocks the calling thread.
     */
    @Query("SELECT * FROM DoctorShareRequestEntity WHERE doctorAppointmentTime BETWEEN :start AND :end")
    fun getBetween(start: ZonedDateTime, end: ZonedDateTime): List<DoctorShareRequestEntity>

    @Query("SELECT * FROM DoctorShareRequestEntity")
    suspend fun getAll(): List<DoctorShareRequestEntity>

    /**
     * Strictly after: a request whose stored time text equals the given one is left out.
     */
    @Query("SELECT * FROM DoctorShareRequestEntity WHERE doctorAppointmentTime > :time")
    suspend fun getAllAfter(time: ZonedDateTime): List<DoctorShareRequestEntity>

    @Query("SELECT * FROM DoctorShareRequestEntity WHERE id = :id")
    suspend fun getById(id: String): DoctorShareRequestEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(request: DoctorShareRequestEntity)
}
