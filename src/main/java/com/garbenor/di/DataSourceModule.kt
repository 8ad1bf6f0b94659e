/*
 * Koin module for the sleep data path: a singleton SleepEventLocalDataSource built from the
 * application's LocalDao and an injected MigraineService, and a singleton SleepRecordPagingSource
 * built on that data source.
 */
package com.garbenor.di

import com.garbenor.android.common.dao.LocalDao
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sleep.SleepEventLocalDataSource
import com.garbenor.service.sleep.SleepRecordPagingSource
import org.koin.dsl.module

val dataSourceModule = module {

    single<SleepEventLocalDataSource> {
        // The DAO comes from the application, not from the Koin graph
        provideSleepEventLocalDataSource(MainApplication.getLocalDao(), get())
    }

    // As a single, every injection shares one paging source instance; get() resolves the data
    // source singleton above first.
    single<SleepRecordPagingSource> {
        provideSleepRecordPagingSource(get())
    }
}

private fun provideSleepEventLocalDataSource(localDao: LocalDao, service: MigraineService) : SleepEventLocalDataSource
        = SleepEventLocalDataSource(localDao, service)

private fun provideSleepRecordPagingSource(sleepEventLocalDataSource: SleepEventLocalDataSource) : SleepRecordPagingSource
        = SleepRecordPagingSource(sleepEventLocalDataSource)
