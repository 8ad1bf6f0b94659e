/*
 * Wires the app's network layer into Koin. A token provider backed by SettingsRepository feeds the
 * OkHttpClient's auth interceptor. That client backs a Retrofit instance whose base URL comes from
 * Messages, and Retrofit generates MigraineBuddyApi, which MigraineBuddyClient wraps.
 * MigraineServiceClient shares the same token provider but is built separately from two other
 * Messages URLs. MigraineService comes from a factory that takes nothing from the graph. Every
 * definition is a single, so Koin builds it on first request and reuses that instance afterwards.
 */
package com.garbenor.di

import api.MigraineBuddyApi
import client.MigraineBuddyClient
import com.garbenor.migraineapp.util.SharedPrefsAuthTokenProvider
import com.garbenor.service.migraine.Messages
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import converter.JsonConverterFactory
import interceptor.AuthTokenInterceptor
import java.util.concurrent.TimeUnit
import logging.Loggers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.dsl.module
import retrofit2.Retrofit
import services.migraine.rest.client.AuthTokenProvider
import services.migraine.rest.client.MigraineRestClients
import services.migraine.rest.client.migraine.MigraineServiceClient

val networkModule = module {
    // SettingsRepository is not defined in this module, so another loaded Koin module must supply
    // it, or resolution fails when the token provider is first requested.
    single<AuthTokenProvider> { provideAuthTokenProvider(get<SettingsRepository>()) }
    single<OkHttpClient> { provideOkHttpClient(get<AuthTokenProvider>()) }
    single<Retrofit> { provideRetrofit(get<OkHttpClient>()) }
    single<MigraineBuddyApi> { provideMigraineBuddyServiceRestAPI(get<Retrofit>()) }
    single<MigraineService> { provideMigraineService() }
    single<MigraineServiceClient> { provideMigraineServiceClient(get<AuthTokenProvider>()) }
    single<MigraineBuddyClient> { provideMigraineBuddyClient(get<MigraineBuddyApi>()) }
}

private fun provideAuthTokenProvider(settingsRepository: SettingsRepository): AuthTokenProvider {
    return SharedPrefsAuthTokenProvider(settingsRepository)
}

private fun provideOkHttpClient(authTokenProvider: AuthTokenProvider): OkHttpClient {
    val interceptor = HttpLoggingInterceptor(
        HttpLoggingInterceptor.Logger { Loggers.tag("NETWORK").log(it) })

    // At Level.NONE the logging interceptor passes calls through without writing anything, so the
    // NETWORK logger stays silent until this level is raised.
    interceptor.level = HttpLoggingInterceptor.Level.NONE

    // Timeouts of 30, 30 and 10 seconds, then the logging and auth token interceptors
    return OkHttpClient.Builder()
        .S(30, TimeUnit.SECONDS)
        .W(30, TimeUnit.SECONDS)
        .f(10, TimeUnit.SECONDS)
        .a(interceptor)
        .a(
            AuthTokenInterceptor(
                authTokenProvider = authTokenProvider
            )
        )
        .build()
}

private fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
    // Retrofit rejects a base URL without a trailing slash, so the MigraineBuddyService.url value
    // must end with one.
    return Retrofit.Builder()
        .baseUrl(Messages.getString("MigraineBuddyService.url"))
        .addConverterFactory(JsonConverterFactory.create())
        .client(okHttpClient)
        .build()
}

private fun provideMigraineBuddyServiceRestAPI(retrofit: Retrofit): MigraineBuddyApi {
    return retrofit.create(MigraineBuddyApi::class.java)
}

private fun provideMigraineService(): MigraineService {
    return MigraineServiceFactory.getMigraineService()
}

private fun provideMigraineServiceClient(
    authTokenProvider: AuthTokenProvider
): MigraineServiceClient {
    return MigraineRestClients.newMigraineServiceClient(
        Messages.getString("MigraineService.url"),
        Messages.getString("ResponseInterceptor.url"),
        authTokenProvider
    )
}

private fun provideMigraineBuddyClient(api: MigraineBuddyApi): MigraineBuddyClient {
    return MigraineBuddyClient(api)
}
