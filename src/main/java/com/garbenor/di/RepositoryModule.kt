/*
 * Registers five repository and service singletons with Koin, each built on first request and
 * cached for the container's life. Settings and the migraine service come from static factories,
 * while the other three are constructed from dependencies Koin resolves by type. The
 * MigraineService singleton is shared by the sleep-event and report-sharing repositories.
 * KinesisRecorder, SleepEventLocalDataSource, MigraineServiceClient and MigraineBuddyClient have
 * no definition in this module, so resolution fails unless another loaded module provides them.
 */
package com.garbenor.di

import client.MigraineBuddyClient
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sleep.SleepEventLocalDataSource
import com.garbenor.service.sleep.SleepEventRepository
import com.garbenor.service.taylemetry.TaylemetryRepository
import com.garbenor.service.taylemetry.TaylemetryRepositoryImpl
import org.koin.dsl.module
import services.migraine.rest.client.migraine.MigraineServiceClient

/**
 * Koin module providing repository and data access dependencies.
 */
val repositoryModule = module {

    // Settings Repository
    single { provideSettingsRepository() }

    // Migraine Service
    single { provideMigraineService() }

    // Taylemetry Repository
    single { provideTaylemetryRepository(get()) }

    // Sleep Event Repository
    single { provideSleepEventRepository(get(), get()) }

    // Report Sharing Repository
    single { provideReportSharingRepository(get(), get(), get()) }
}

/**
 * Koin runs this only once, inside single, so later lookups reuse the first result.
 */
private fun provideSettingsRepository(): SettingsRepository {
    return SettingsRepositoryFactory.getInstance()
}

private fun provideMigraineService(): MigraineService {
    return MigraineServiceFactory.getMigraineService()
}

/**
 * The recorder is whichever KinesisRecorder definition Koin finds by type.
 */
private fun provideTaylemetryRepository(kinesisRecorder: KinesisRecorder): TaylemetryRepository {
    return TaylemetryRepositoryImpl(kinesisRecorder)
}

private fun provideSleepEventRepository(
    migraineService: MigraineService,
    sleepEventLocalDataSource: SleepEventLocalDataSource
): SleepEventRepository {
    return SleepEventRepository(migraineService, sleepEventLocalDataSource)
}

/**
 * The two clients and the service are matched by type, so argument order cannot mix them up.
 */
private fun provideReportSharingRepository(
    migraineServiceClient: MigraineServiceClient,
    migraineBuddyClient: MigraineBuddyClient,
    migraineService: MigraineService
): ReportSharingRepository {
    return ReportSharingRepository(migraineServiceClient, migraineBuddyClient, migraineService)
}
