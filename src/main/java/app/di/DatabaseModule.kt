/*
 * Provides a single Room database instance and exposes its doctor share request DAO as a separate
 * singleton taken from that instance.
 */
package app.di

import android.content.Context
import androidx.room.Room
import com.garbenor.db.dao.DoctorShareRequestDao
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
  single<com.garbenor.db.AppDatabase> {
    provideDatabase(
      context = androidContext()
    )
  }

  single<DoctorShareRequestDao> {
    get<com.garbenor.db.AppDatabase>().doctorShareRequestDao()
  }
}

private fun provideDatabase(context: Context): com.garbenor.db.AppDatabase {
  // With destructive fallback, a schema version change that has no migration drops and recreates
  // the tables, and the stored data is lost.
  return Room.databaseBuilder(
    context,
    com.garbenor.db.AppDatabase::class.java,
    "migraine_room.db"
  ).fallbackToDestructiveMigration().build()
}
