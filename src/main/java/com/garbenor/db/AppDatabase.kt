/*
 * Room database at schema version 1 holding only DoctorShareRequestEntity, with Converters
 * registered for column types Room cannot store directly.
 */
package com.garbenor.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.garbenor.db.dao.DoctorShareRequestDao
import com.garbenor.db.entity.DoctorShareRequestEntity

@Database(
    entities = arrayOf(DoctorShareRequestEntity::class), version = 1
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun doctorShareRequestDao(): DoctorShareRequestDao
}
