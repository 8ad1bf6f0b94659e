/*
 * Registers Koin singletons for the app's preference and storage objects, each built from the
 * Android context except the auth token provider, which wraps a SettingsRepository resolved from
 * the graph. Each single is created on its first lookup and then shared. The default
 * SharedPreferences is bound only under the "default_shared_pref" qualifier.
 */
package app.di

import android.content.Context
import android.content.SharedPreferences
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.util.SettingsAuthTokenProvider
import com.garbenor.service.healthconnect.HealthConnectPrefs
import com.garbenor.service.healthlogs.ActiveTimerStorage
import com.garbenor.service.healthlogs.HealthLogSettings
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import com.garbenor.service.oura.OuraStorage
import com.garbenor.service.sleep.SleepDetectionPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import services.migraine.rest.client.AuthTokenProvider

val preferencesModule: Module = module {
   // Lookups must pass the same named qualifier, as reactNativeModule does for
   // RNDefaultPreferenceModule. An unqualified get<SharedPreferences>() will not match this
   // definition.
   single<SharedPreferences>(named("default_shared_pref")) { provideDefaultSharedPreferences(androidContext()) }
   // get() resolves SettingsRepository, so a module that defines it must be loaded alongside this
   // one or the first lookup fails.
   single<AuthTokenProvider> { provideAuthTokenProvider(get()) }
   single<SleepDetectionPreferences> { provideSleepServicePreferences(androidContext()) }
   single<HealthConnectPrefs> { provideHealthConnectStorage(androidContext()) }
   single<ActiveTimerStorage> { ActiveTimerStorage(androidContext()) }
   single<HealthLogSettings> { HealthLogSettings(androidContext()) }
   single<OuraStorage> { OuraStorage(androidContext()) }
}

private fun provideDefaultSharedPreferences(androidContext: Context): SharedPreferences {
   return PreferenceUtils.getDefaultSharedPreferences(androidContext)
}

private fun provideHealthConnectStorage(androidContext: Context): HealthConnectPrefs {
   return HealthConnectPrefs(androidContext)
}

private fun provideSleepServicePreferences(androidContext: Context): SleepDetectionPreferences {
   return SleepDetectionPreferences(androidContext)
}

private fun provideAuthTokenProvider(repository: SettingsRepository): AuthTokenProvider {
   return SettingsAuthTokenProvider(repository)
}
