/*
 * Declares Koin view-model factories for the sleep-event and report-sharing screens. Each
 * `viewModel` block pulls the constructor's dependencies from the container and passes them to a
 * private provider function.
 */
package com.garbenor.di

import android.content.Context
import android.content.SharedPreferences
import com.garbenor.migraineapp.util.autocomplete.LocalAutocompleteManager
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingViewModel
import com.garbenor.migraineapp.view.fragment.sleep.SleepEventViewModel
import com.garbenor.service.sleep.SleepEventRepository
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

val viewModelModule = module {
    // This uses the same `default`-qualified SharedPreferences binding as the autocomplete
    // manager.
    viewModel { provideSleepEventViewModel(androidContext(), get<SleepEventRepository>(), get<SharedPreferences>(
        named("default"))) }

    viewModel {
        provideReportSharingViewModel(
            get<Context>(),
            get(),
            get<ReportSharingRepository>()
        )
    }
}

private fun provideSleepEventViewModel(
    context: Context,
    repository: SleepEventRepository,
    preferences: SharedPreferences
) = SleepEventViewModel(context, repository, preferences)

private fun provideReportSharingViewModel(
    context: Context,
    manager: LocalAutocompleteManager,
    repository: ReportSharingRepository
) = ReportSharingViewModel(context, manager, repository)
