/*
 * Registers the app's view models in a Koin module so that screens can get them with their
 * dependencies filled in. Every entry is a factory, so each request builds a new instance instead
 * of sharing one. Each get() is resolved by the constructor parameter type at its position,
 * Context comes from androidContext(), and SharedPreferences is chosen by the
 * "default_shared_pref" qualifier. The private provide functions only forward their arguments to
 * constructors.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences

import com.garbenor.migraineapp.util.autocomplete.AutocompleteStorage
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordHeaderViewModel
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordViewModel
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectOnboardingViewModel
import com.garbenor.migraineapp.view.activity.healthconnect.HealthConnectRecordsViewModel
import com.garbenor.migraineapp.view.activity.healthevent.HealthEventRecordViewModel
import com.garbenor.migraineapp.view.activity.main.MainScreenViewModel
import com.garbenor.migraineapp.view.activity.settings.SettingsViewModel
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingViewModel
import com.garbenor.migraineapp.view.activity.treatmentmanager.TreatmentManagerViewModel
import com.garbenor.migraineapp.view.fragment.journey.MigraineJourneyViewModel
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationDetailsViewModel
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationIntakeViewModel
import com.garbenor.migraineapp.view.fragment.painintensity.PainDetailsViewModel
import com.garbenor.migraineapp.view.fragment.painintensity.PainIntensityViewModel
import com.garbenor.migraineapp.view.fragment.reliefdetails.ReliefDetailsViewModel
import com.garbenor.migraineapp.view.fragment.reliefdetails.ReliefEntryViewModel
import com.garbenor.migraineapp.view.fragment.sleep.SleepEventViewModel
import com.garbenor.migraineapp.view.fragment.symptomvariation.SymptomDetailsViewModel
import com.garbenor.migraineapp.view.fragment.symptomvariation.SymptomIntensityViewModel
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.healthconnect.HealthConnectManager
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.sleep.SleepRecordRepository

import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The argument order must match the constructor. The factory for this view model passes the
 * service and the location source through get() in this same order.
 */
private fun provideDailyRecordHeaderViewModel(context: Context, service: MigraineService, locationSource: LocationSource): DailyRecordHeaderViewModel = DailyRecordHeaderViewModel(context, service, locationSource)

private fun provideDailyRecordViewModel(context: Context, service: MigraineService): DailyRecordViewModel = DailyRecordViewModel(context, service)

private fun provideHealthConnectRecordsViewModel(manager: HealthConnectManager): HealthConnectRecordsViewModel = HealthConnectRecordsViewModel(manager)

private fun provideReportSharingViewModel(context: Context, autocompleteStorage: AutocompleteStorage, repository: ReportSharingRepository): ReportSharingViewModel = ReportSharingViewModel(context, autocompleteStorage, repository)

private fun provideSleepEventViewModel(context: Context, sleepRecordRepository: SleepRecordRepository, preferences: SharedPreferences): SleepEventViewModel = SleepEventViewModel(context, sleepRecordRepository, preferences)

private fun provideTreatmentManagerViewModel(service: MigraineService, preferences: SharedPreferences): TreatmentManagerViewModel = TreatmentManagerViewModel(service, preferences)

val viewModelModule: Module = module {
    // The qualifier string must match the name under which the preferences were declared in
    // another module. A mismatch or a missing definition fails only when this view model is
    // requested, not when the module loads.
    factory { provideSleepEventViewModel(androidContext(), get(), get(named("default_shared_pref"))) }

    // Unlike the neighbouring factories, this one takes the Context through get(). That works
    // because androidContext() also registers the application context as a Context definition.
    factory { provideReportSharingViewModel(get(), get(), get()) }

    // The explicit type argument fixes the registered type as SettingsViewModel. Each of the six
    // get() calls resolves whatever type the constructor declares at that position.
    factory<SettingsViewModel> {
        SettingsViewModel(
            androidContext(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    factory { provideDailyRecordViewModel(androidContext(), get()) }

    factory { provideDailyRecordHeaderViewModel(androidContext(), get(), get()) }

    // This uses the same qualified preferences definition as the sleep event factory above.
    factory { provideTreatmentManagerViewModel(get(), get(named("default_shared_pref"))) }

    factory { provideHealthConnectRecordsViewModel(get()) }

    factory { HealthConnectOnboardingViewModel(
        get(),
        get(),
        get()
    ) }

    // These constructors are called directly, without provide wrappers. If two parameters share a
    // type, both get() calls resolve the same definition unless a qualifier is added.
    factory { MedicationDetailsViewModel(get(), get()) }
    factory { MedicationIntakeViewModel(get(), get(), get()) }
    factory { ReliefDetailsViewModel(get(), get()) }
    factory { ReliefEntryViewModel(get(), get(), get()) }

    factory { SymptomIntensityViewModel(get(), get(), get()) }
    factory { SymptomDetailsViewModel(get(), get(), get()) }

    // The seven dependencies are all unqualified and resolved by type. Adding a constructor
    // parameter needs a matching get() here and a definition for its type in a loaded module.
    factory { MigraineJourneyViewModel(
        get(),
        get(),
        get(),
        get(),
        get(),
        get(),
        get()
    ) }

    factory { MainScreenViewModel(get()) }
    
    factory { PainIntensityViewModel(get(), get(), get()) }
    factory { PainDetailsViewModel(get(), get(), get()) }
    factory { HealthEventRecordViewModel(get(), get()) }
}
