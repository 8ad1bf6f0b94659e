/*
 * Registers the default SharedPreferences of the Android context Koin was started with as a
 * singleton.
 */
package com.garbenor.di

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val preferencesModule = module {
    // Injection sites must ask for named("default"), because an unqualified SharedPreferences
    // request does not match this definition.
    single<SharedPreferences>(named("default")) {
        provideDefaultSharedPreferences(androidContext())
    }
}

private fun provideDefaultSharedPreferences(context: Context): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(context)
}
