/*
 * Binds three local data singletons in Koin, each built by a private factory from dependencies
 * resolved by type. The paging source takes the sleep event data source from this same module. The
 * doctor share request data source takes the DAO that the database module exposes, so both modules
 * must be loaded together.
 */
package app.di

import com.garbenor.android.common.dao.TransactionManagerProvider
import com.garbenor.db.dao.DoctorShareRequestDao
import com.garbenor.db.storage.DoctorShareRequestLocalDataSource
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sleep.SleepEventLocalDataSource
import com.garbenor.service.sleep.SleepRecordPagingSource
import org.koin.dsl.module

val dataSourceModule = module {
  single<SleepEventLocalDataSource> {
    // The transaction manager provider comes from a static call on MainApplication rather than
    // from Koin, and it is read when this singleton is first requested.
    provideSleepEventLocalDataSource(
      localDbTransactionManagerProvider = MainApplication.getTransactionManagerProvider(),
      migraineService = get()
    )
  }
  single<SleepRecordPagingSource> {
    provideSleepRecordPagingSource(
      sleepEventLocalDataSource = get(),
    )
  }

  single<DoctorShareRequestLocalDataSource> {
    provideDoctorShareRequestLocalDataSource(
      doctorShareRequestDao = get(),
    )
  }
}

private fun provideSleepEventLocalDataSource(
  localDbTransactionManagerProvider: TransactionManagerProvider,
  migraineService: MigraineService,
): SleepEventLocalDataSource {
  return SleepEventLocalDataSource(localDbTransactionManagerProvider, migraineService)
}

private fun provideSleepRecordPagingSource(
  sleepEventLocalDataSource: SleepEventLocalDataSource
): SleepRecordPagingSource {
  return SleepRecordPagingSource(sleepEventLocalDataSource)
}

private fun provideDoctorShareRequestLocalDataSource(
  doctorShareRequestDao: DoctorShareRequestDao,
): DoctorShareRequestLocalDataSource {
  return DoctorShareRequestLocalDataSource(doctorShareRequestDao)
}
