/*
 * Koin module that builds each data repository once and resolves constructor arguments by type
 * from the container. Settings and the migraine service are taken from existing factory singletons
 * instead of being constructed here, so every consumer shares those instances. Providers that need
 * arguments receive them through get() calls, which are matched against the provider's parameter
 * types. KinesisRecorder, the REST clients and the local data sources are not declared in this
 * module, so another loaded module must supply them or the first lookup fails at runtime.
 */
package app.di

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.garbenor.db.storage.DoctorShareRequestLocalDataSource
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.migraineapp.view.braze.BrazeRepository
import com.garbenor.service.healthconnect.HealthConnectDataSource
import com.garbenor.service.healthconnect.FitnessRepositoryImpl
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import com.garbenor.service.healthlogs.PainIntensityLogRepository
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.oura.OuraRepository
import com.garbenor.service.sleep.SleepEventLocalDataSource
import com.garbenor.service.sleep.SleepRecordRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import analytics.kinesis.AnalyticsService
import analytics.kinesis.KinesisRecordSender
import services.migraine.rest.client.braze.BrazeApiService
import services.migraine.rest.client.migraine.MigraineServiceClient
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient

val repositoryModule = module {
    // single creates lazily, so the factory instance is only read when something first asks for
    // SettingsRepository.
    single { provideSettingsRepository() }

    single { provideMigraineService() }

    // Registered under the provider's return type AnalyticsService, so injecting
    // KinesisRecordSender directly would not resolve.
    single { provideKinesisRepository(get()) }

    single {
        // The MigraineService argument is the same singleton defined above; declaration order
        // inside the module does not matter because resolution happens on first request.
        provideSleepEventRepository(get(), get())
    }

    single {
        // Each get() is typed by its position in the provider's parameter list, so reordering
        // those parameters changes which definitions are looked up.
        provideReportSharingRepository(get(), get(), get(), get())
    }

    single { provideBrazeRepository(get()) }

    // Registered under the interface, not the implementation
    single<HealthConnectDataSource> { FitnessRepositoryImpl(androidApplication(), get(), get(), get()) }

    // The four log repositories each take three dependencies resolved from their constructors'
    // parameter types.
    single { SymptomVariationLogRepository(get(), get(), get()) }

    single { MedicationIntakeLogRepository(get(), get(), get()) }

    single { ReliefEntryLogRepository(get(), get(), get()) }

    single { PainIntensityLogRepository(get(), get(), get()) }

    single { OuraRepository(get(), get(), get()) }
}

private fun provideSettingsRepository(): SettingsRepository = SettingsRepositoryFactory.instance

private fun provideMigraineService(): MigraineService = MigraineServiceFactory.migraineService

/**
 * Wraps the injected recorder rather than creating one, so recording settings stay with the
 * recorder's definition.
 */
private fun provideKinesisRepository(kinesisRecorder: KinesisRecorder): AnalyticsService =
    KinesisRecordSender(kinesisRecorder)

private fun provideSleepEventRepository(
    migraineService: MigraineService,
    sleepEventLocalDataSource: SleepEventLocalDataSource
): SleepRecordRepository {
    return SleepRecordRepository(migraineService, sleepEventLocalDataSource)
}

private fun provideReportSharingRepository(
    migraineServiceClient: MigraineServiceClient,
    migraineBuddyClient: MigraineBuddyClient,
    migraineService: MigraineService,
    doctorShareRequestLocalDataSource: DoctorShareRequestLocalDataSource
): ReportSharingRepository {
    return ReportSharingRepository(migraineServiceClient, migraineBuddyClient, migraineService, doctorShareRequestLocalDataSource)
}

private fun provideBrazeRepository(brazeApiService: BrazeApiService): BrazeRepository {
    return BrazeRepository(brazeApiService)
}
