/*
 * Wires the Koin singletons for the token service. The token service gets its own Retrofit, built
 * on an OkHttp client that adds headers, logs, and passes each request through
 * AuthRequestInterceptor. The REST API and TokenServiceClient are created from that Retrofit, and
 * AuthResponseInterceptor is built from the token provider and that client. Koin resolves each
 * single lazily on first request, so the declaration order in the module does not matter.
 */
package services.migraine.rest.client.di

import com.garbenor.android.common.Messages
import logging.Logger
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import services.migraine.rest.client.AuthTokenProvider
import services.migraine.rest.client.interceptor.AuthRequestInterceptor
import services.migraine.rest.client.interceptor.AuthResponseInterceptor
import services.migraine.rest.client.interceptor.HeaderInterceptor
import services.migraine.rest.client.token.TokenServiceClient
import services.migraine.rest.client.token.TokenServiceClientImpl
import services.migraine.rest.client.token.TokenServiceRestAPI
import java.util.concurrent.TimeUnit

/**
 * The qualifier keeps this Retrofit apart from any other Retrofit bound in the graph, and the API
 * binding must ask for it by the same name.
 */
private const val AUTH_TOKEN_RETROFIT = "authTokenRetrofit"

val authModule = module {
    single { provideAuthRequestInterceptor(get()) }
    single { provideAuthResponseInterceptor(get(), get()) }
    // This Retrofit uses only the request interceptor. Adding AuthResponseInterceptor to it would
    // make resolution loop, because that interceptor needs TokenServiceClient, which needs this
    // Retrofit.
    single(named(AUTH_TOKEN_RETROFIT)) { provideTokenServiceRetrofit(get()) }
    single { provideTokenServiceRestAPI(get(named(AUTH_TOKEN_RETROFIT))) }
    single { provideTokenServiceClient(get()) }
}

private fun provideAuthRequestInterceptor(authTokenProvider: AuthTokenProvider) : AuthRequestInterceptor {
    return AuthRequestInterceptor(authTokenProvider)
}

private fun provideAuthResponseInterceptor(authTokenProvider: AuthTokenProvider,
                                           tokenServiceClient: TokenServiceClient) : AuthResponseInterceptor {
    return AuthResponseInterceptor(authTokenProvider, tokenServiceClient)
}

private fun provideTokenServiceClient(tokenServiceRestAPI: TokenServiceRestAPI): TokenServiceClient {
    return TokenServiceClientImpl(tokenServiceRestAPI)
}

private fun provideTokenServiceRestAPI(tokenServiceRetrofit: Retrofit): TokenServiceRestAPI {
    return tokenServiceRetrofit.create(TokenServiceRestAPI::class.java)
}

/**
 * Bodies are converted with Gson, and the base URL is read from the Messages key. Application
 * interceptors run in the order they are added, so the logger sees each request after
 * HeaderInterceptor and before AuthRequestInterceptor acts on it.
 */
private fun provideTokenServiceRetrofit(authRequestInterceptor: AuthRequestInterceptor): Retrofit {
    val interceptor = HttpLoggingInterceptor { message -> logAuthMessage(message) }
    // HTTP logging is switched off
    interceptor.level = HttpLoggingInterceptor.Level.NONE

    // Timeouts of 30, 30 and 10 seconds
    val client = OkHttpClient.Builder()
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor(HeaderInterceptor())
        .addInterceptor(interceptor)
        .addInterceptor(authRequestInterceptor)
        .build()

    return Retrofit.Builder()
        .baseUrl(Messages.getString("ResponseInterceptor.url"))
        .addConverterFactory(GsonConverterFactory.create())
        .client(client)
        .build()
}

/**
 * Sends OkHttp log lines to the shared Logger under the AUTH tag.
 */
private fun logAuthMessage(message: String) {
    Logger.instance.tag("AUTH").log(message)
}
