package services.migraine.rest.client

import backend.BackendStandIn
import okhttp3.OkHttpClient
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import services.common.Device
import services.migraine.Patient
import services.migraine.parameters.CreatePatientParameters
import services.migraine.parameters.LoginParameters
import services.migraine.rest.client.di.authModule
import services.migraine.rest.client.interceptor.AuthRequestInterceptor
import services.migraine.rest.client.interceptor.AuthResponseInterceptor
import services.migraine.rest.client.interceptor.GzipInterceptor
import services.migraine.rest.client.interceptor.HeaderInterceptor
import services.migraine.rest.client.migraine.MigraineServiceClient
import services.migraine.rest.client.migraine.MigraineServiceClientImpl
import services.migraine.rest.client.migraine.MigraineServiceRestAPI
import utils.JsonUtils2

/**
 * The backend stand-in on the port the app's settings name (MigraineService.url and
 * ResponseInterceptor.url, 127.0.0.1:8089), and the migraine client over the app's auth module,
 * with the interceptors in the order of the default client of NetworkModule.
 */
class BackendTestSupport {
    /** Token storage of the session, as the settings keep it in the app. */
    class MemoryTokenProvider : AuthTokenProvider {
        private var token: String? = null
        private var expiration = 0L
        override fun getAuthTokenExpirationTime() = expiration
        override fun getAuthToken() = token
        override fun setAuthToken(token: String) {
            this.token = token
        }
        /**
         * A null server time keeps the previous expiration, which starts at 0.
         */
        override fun updateAuthTokenExpirationTime(serverTime: Long?) {
            if (serverTime != null) expiration = serverTime
        }
        /**
         * Lets sign-up and login go out before any token is stored.
         */
        override fun allowRequestsWithoutToken() = true
    }

    /**
     * Unlike AppBackend.startBackend, no BindException is caught here, so construction fails when
     * the port is already in use.
     */
    val backend: BackendStandIn = BackendStandIn.start(BackendStandIn.DEFAULT_PORT)
    val tokens = MemoryTokenProvider()
    val client: MigraineServiceClient

    init {
        // startKoin sets up the global context, and a second start without close fails.
        val koin = startKoin { modules(authModule, module { single<AuthTokenProvider> { tokens } }) }.koin
        // OkHttp runs these interceptors in the order added on the way out and in reverse on the
        // way back.
        val okHttp = OkHttpClient.Builder()
            .addInterceptor(koin.get<AuthRequestInterceptor>())
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(koin.get<AuthResponseInterceptor>())
            .addInterceptor(GzipInterceptor())
            .build()
        val retrofit = Retrofit.Builder().baseUrl(backend.url)
            .addCallAdapterFactory(SafeCallAdapterFactory())
            .addConverterFactory(JacksonConverterFactory.create(JsonUtils2.mapper))
            .client(okHttp)
            .build()
        client = MigraineServiceClientImpl(retrofit.create(MigraineServiceRestAPI::class.java))
    }

    /** Signs up a patient the way MigraineServiceImpl.createPatient does. */
    fun signUp(email: String, password: String): Patient {
        val patient = Patient().apply { firstName = "Ann" }
        // Device "device-1" matches the device id in loginParameters.
        return client.createPatient(CreatePatientParameters(email, patient, password, Device("device-1"), "1"), null)
    }

    fun loginParameters(email: String, password: String) =
        LoginParameters(email, password, "1", "1.0", 1, "device-1")

    fun close() {
        // Koin is stopped first, then the server.
        stopKoin()
        backend.stop()
    }
}
