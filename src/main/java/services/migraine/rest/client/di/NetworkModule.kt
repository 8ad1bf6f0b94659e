/*
 * Wires the app's HTTP stack into Koin as singletons: OkHttp clients, Retrofit instances bound to
 * service base URLs, the Retrofit-generated REST interfaces, and the client classes that wrap
 * them. Data flows one way through the graph: an OkHttpClient feeds a named Retrofit, which
 * creates an API interface, which is passed to a client. Several OkHttpClient and Retrofit
 * singletons share a type, so string qualifiers tell them apart. Most service URLs come from
 * Messages by key. The shared default client carries auth, header, gzip and logging interceptors,
 * while the Braze and Branch IO clients are built separately without the auth interceptors.
 */
package services.migraine.rest.client.di

import android.content.Context
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.Messages
import cache.retrofit.RetrofitCacheDirectory
import logging.Logger
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import services.migraine.rest.client.SafeCallAdapterFactory
import services.migraine.rest.client.branchio.BranchIOServiceClient
import services.migraine.rest.client.branchio.BranchIOServiceClientImpl
import services.migraine.rest.client.branchio.BranchIOServiceRestAPI
import services.migraine.rest.client.braze.BrazeApiService
import services.migraine.rest.client.buddy.BuddyServiceClient
import services.migraine.rest.client.buddy.BuddyServiceClientImpl
import services.migraine.rest.client.buddy.BuddyServiceRestAPI
import services.migraine.rest.client.fitness.FitnessClient
import services.migraine.rest.client.fitness.FitnessServiceRestAPI
import services.migraine.rest.client.insight.InsightServiceClient
import services.migraine.rest.client.insight.InsightServiceClientImpl
import services.migraine.rest.client.insight.InsightServiceRestAPI
import services.migraine.rest.client.interceptor.AuthRequestInterceptor
import services.migraine.rest.client.interceptor.AuthResponseInterceptor
import services.migraine.rest.client.interceptor.GzipInterceptor
import services.migraine.rest.client.interceptor.HeaderInterceptor
import services.migraine.rest.client.jsoncards.JsonCardsRestAPI
import services.migraine.rest.client.jsoncards.JsonCardsServiceClient
import services.migraine.rest.client.jsoncards.JsonCardsServiceClientImpl
import services.migraine.rest.client.marketplace.MarketplaceServiceClient
import services.migraine.rest.client.marketplace.MarketplaceServiceClientImpl
import services.migraine.rest.client.marketplace.MarketplaceServiceRestAPI
import services.migraine.rest.client.migraine.MigraineServiceClient
import services.migraine.rest.client.migraine.MigraineServiceClientImpl
import services.migraine.rest.client.migraine.MigraineServiceRestAPI
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient
import services.migraine.rest.client.migrainebuddy.MigraineBuddyServiceRestAPI
import services.migraine.rest.client.notification.NotificationServiceClient
import services.migraine.rest.client.notification.NotificationServiceClientImpl
import services.migraine.rest.client.notification.NotificationServiceRestAPI
import services.migraine.rest.client.oura.OuraApiService
import services.migraine.rest.client.oura.OuraClient
import services.migraine.rest.client.recommendation.RecommendationServiceClient
import services.migraine.rest.client.recommendation.RecommendationServiceClientImpl
import services.migraine.rest.client.recommendation.RecommendationServiceRestAPI
import utils.JsonUtils2
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Keys looked up with Messages.getString when a Retrofit is first built, so the URL comes from
 * that lookup rather than from these strings; only Branch IO uses a literal URL.
 */
private const val NOTIFICATION_SERVICE_URL_KEY = "NotificationService.url"
private const val BRANCH_IO_SERVICE_URL = "https://api.branch.io"
private const val BRAZE_SERVICE_URL_KEY = "BrazeService.url"
/**
 * Read on every Braze request inside the client's interceptor, not once at build time.
 */
private const val BRAZE_SERVICE_API_KEY = "BrazeService.apiKey"
private const val MIGRAINE_BUDDY_SERVICE_URL_KEY = "MigraineBuddyService.url"
private const val MIGRAINE_SERVICE_URL_KEY = "MigraineService.url"
/**
 * Applied only to the default OkHttp client and to the JSON cards copy derived from it; the Braze
 * and Branch IO clients keep OkHttp's builder defaults.
 */
const val CONNECT_TIMEOUT_SECONDS = 10L
const val READ_TIMEOUT_SECONDS = 30L
const val WRITE_TIMEOUT_SECONDS = 30L

/**
 * Koin qualifiers; each definition and each lookup must use the same name, or resolution fails
 * when get() is called.
 */
private const val DEFAULT_OKHTTP = "defaultOkHttp"
private const val DEFAULT_RETROFIT = "defaultRetrofit"
private const val MIGRAINE_BUDDY_RETROFIT = "migraineBuddyRetrofit"
private const val NOTIFICATION_RETROFIT = "notificationRetrofit"
private const val BRANCH_IO_RETROFIT = "branchIoRetrofit"
private const val JSON_CARDS_RETROFIT = "jsonCardsRetrofit"
private const val BRAZE_OKHTTP = "BrazeOkHttp"
private const val BRAZE_RETROFIT = "BrazeRetrofit"

/**
 * The unqualified get() calls for AuthRequestInterceptor and AuthResponseInterceptor depend on
 * definitions supplied by the included authModule.
 */
val networkModule = module {
    includes(authModule)
    single { provideGzipInterceptor() }
    single { provideHeaderInterceptor() }
    // The four get() calls resolve by parameter type: the two auth interceptors, then the gzip and
    // header singletons defined above.
    single(named(DEFAULT_OKHTTP)) { provideDefaultOkHttpClient(get(), get(), get(), get()) }
    single(named(BRAZE_OKHTTP)) { provideBrazeOkHttpClient() }
    single(named(DEFAULT_RETROFIT)) { provideDefaultRetrofit(okHttpClient = get(named(DEFAULT_OKHTTP))) }
    single(named(MIGRAINE_BUDDY_RETROFIT)) {
        provideMigraineBuddyRetrofit(okHttpClient = get(named(DEFAULT_OKHTTP)))
    }
    single(named(BRAZE_RETROFIT)) { provideBrazeRetrofit(okHttpClient = get(named(BRAZE_OKHTTP))) }
    // androidContext() works only if Koin was started with an Android context; the context is used
    // to locate the HTTP cache directory.
    single(named(JSON_CARDS_RETROFIT)) { provideJsonCardsRetrofit(androidContext(), get(named(DEFAULT_OKHTTP))) }
    single(named(NOTIFICATION_RETROFIT)) {
        provideNotificationRetrofit(okHttpClient = get(named(DEFAULT_OKHTTP)))
    }
    // Takes no dependencies because it builds its own OkHttp client internally.
    single(named(BRANCH_IO_RETROFIT)) { provideBranchIORetrofit() }
    single { provideBrazeApiService(retrofit = get(named(BRAZE_RETROFIT))) }
    single { provideMigraineBuddyServiceRestAPI(retrofit = get(named(MIGRAINE_BUDDY_RETROFIT))) }
    // An unqualified get() works here because each REST interface type is registered exactly once
    // in this module.
    single { provideMigraineBuddyClient(api = get()) }
    single { provideBuddyServiceRestAPI(retrofit = get(named(DEFAULT_RETROFIT))) }
    single { provideBuddyServiceClient(api = get()) }
    single { provideInsightServiceRestAPI(retrofit = get(named(DEFAULT_RETROFIT))) }
    single { provideInsightServiceClient(api = get()) }
    single { provideMarketplaceServiceRestAPI(retrofit = get(named(DEFAULT_RETROFIT))) }
    single { provideMarketplaceServiceClient(api = get()) }
    single { provideRecommendationServiceRestAPI(retrofit = get(named(DEFAULT_RETROFIT))) }
    single { provideRecommendationServiceClient(api = get()) }
    single { provideMigraineServiceRestAPI(retrofit = get(named(DEFAULT_RETROFIT))) }
    single { provideMigraineServiceClient(api = get()) }
    single { provideJsonCardsRestAPI(retrofit = get(named(JSON_CARDS_RETROFIT))) }
    single { provideJsonCardsServiceClient(api = get()) }
    single { provideNotificationServiceRestAPI(retrofit = get(named(NOTIFICATION_RETROFIT))) }
    single { provideNotificationServiceClient(api = get()) }
    single { provideBranchIOServiceRestAPI(retrofit = get(named(BRANCH_IO_RETROFIT))) }
    single { provideBranchIOServiceClient(api = get()) }
    // Fitness and Oura APIs share the MigraineBuddy Retrofit, so they use its base URL and Gson
    // conversion rather than Jackson.
    single { provideFitnessServiceRestAPI(retrofit = get(named(MIGRAINE_BUDDY_RETROFIT))) }
    // DeviceInfo is not defined in this module and must be provided by another loaded module.
    single { provideFitnessClient(api = get(), deviceInfo = get()) }
    single { provideOuraApiService(retrofit = get(named(MIGRAINE_BUDDY_RETROFIT))) }
    single { provideOuraClient(service = get(), deviceInfo = get()) }
}

private fun provideGzipInterceptor(): GzipInterceptor = GzipInterceptor()

private fun provideHeaderInterceptor(): HeaderInterceptor = HeaderInterceptor()

private fun provideDefaultOkHttpClient(
    authRequestInterceptor: AuthRequestInterceptor,
    authResponseInterceptor: AuthResponseInterceptor,
    gzipInterceptor: GzipInterceptor,
    headerInterceptor: HeaderInterceptor
): OkHttpClient {
    // With level NONE the interceptor passes traffic through without logging; raising the level
    // sends output to Logger under the NETWORK tag.
    val loggingInterceptor = HttpLoggingInterceptor { message -> Logger.tag("NETWORK").log(message) }
        .apply { level = HttpLoggingInterceptor.Level.NONE }
    // Application interceptors see the request in the order they are added and the response in
    // reverse, so authRequestInterceptor modifies the request first and sees the response last.
    // Logging, added last, observes the request after auth, header and gzip processing.
    return OkHttpClient.Builder()
        .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor(authRequestInterceptor)
        .addInterceptor(headerInterceptor)
        .addInterceptor(authResponseInterceptor)
        .addInterceptor(gzipInterceptor)
        .addInterceptor(loggingInterceptor)
        .build()
}

/**
 * Used by most backend APIs. SafeCallAdapterFactory is registered ahead of Retrofit's built-in
 * adapters, and responses are parsed with the shared JsonUtils2 Jackson mapper. Retrofit rejects a
 * base URL whose path does not end in '/'.
 */
private fun provideDefaultRetrofit(okHttpClient: OkHttpClient): Retrofit {
    return Retrofit.Builder().baseUrl(Messages.getString(MIGRAINE_SERVICE_URL_KEY))
        .addCallAdapterFactory(SafeCallAdapterFactory())
        .addConverterFactory(JacksonConverterFactory.create(JsonUtils2.mapper))
        .client(okHttpClient)
        .build()
}

/**
 * Same OkHttp client, and so the same interceptors and timeouts, as the default Retrofit, but with
 * a different base URL and Gson's default configuration instead of the Jackson mapper.
 */
private fun provideMigraineBuddyRetrofit(okHttpClient: OkHttpClient): Retrofit {
    return Retrofit.Builder()
        .baseUrl(Messages.getString(MIGRAINE_BUDDY_SERVICE_URL_KEY))
        .addCallAdapterFactory(SafeCallAdapterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
}

/**
 * No SafeCallAdapterFactory is added here, so BrazeApiService methods can only use the return
 * types Retrofit handles by default.
 */
private fun provideBrazeRetrofit(okHttpClient: OkHttpClient): Retrofit {
    return Retrofit.Builder()
        .baseUrl(Messages.getString(BRAZE_SERVICE_URL_KEY))
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build()
}

/**
 * Gives the JSON cards API a disk-cached variant of the default client without changing the
 * default client itself.
 */
private fun provideJsonCardsRetrofit(
    context: Context,
    okHttpClient: OkHttpClient
): Retrofit {
    // When no directory is available, the client is built without a cache and requests still go to
    // the network; the only effect is a debug log.
    val cacheDir: File? = RetrofitCacheDirectory.getRetrofitCacheDirectory(context)
    // newBuilder() copies the default client's interceptors and timeouts and shares its connection
    // pool, so the cache is added only to this copy. 5242880 is 5 × 1024 × 1024 bytes.
    val client = okHttpClient.newBuilder().apply {
        when {
            // 5 MiB HTTP cache
            cacheDir != null -> cache(Cache(cacheDir, 5242880L))
            else -> Logger.d("Cache directory is null")
        }
    }.build()
    // Same base URL, adapter and converter as the default Retrofit; the only difference is the
    // cached client.
    return Retrofit.Builder()
        .baseUrl(Messages.getString(MIGRAINE_SERVICE_URL_KEY))
        .addCallAdapterFactory(SafeCallAdapterFactory())
        .addConverterFactory(JacksonConverterFactory.create(JsonUtils2.mapper))
        .client(client)
        .build()
}

/**
 * Uses the default client, with a separate base URL from the notification service key.
 */
private fun provideNotificationRetrofit(okHttpClient: OkHttpClient): Retrofit {
    return Retrofit.Builder()
        .baseUrl(Messages.getString(NOTIFICATION_SERVICE_URL_KEY))
        .addCallAdapterFactory(SafeCallAdapterFactory())
        .addConverterFactory(JacksonConverterFactory.create(JsonUtils2.mapper))
        .client(okHttpClient)
        .build()
}

/**
 * Builds a standalone client without the auth interceptors or the default timeouts. It uses a
 * fresh HeaderInterceptor instance rather than the Koin singleton, so any state in that class is
 * not shared.
 */
private fun provideBranchIORetrofit(): Retrofit {
    val loggingInterceptor = HttpLoggingInterceptor { message -> Logger.tag("BRANCH_IO").log(message) }
        .apply { level = HttpLoggingInterceptor.Level.NONE }
    val client = OkHttpClient.Builder()
        .addInterceptor(HeaderInterceptor())
        .addInterceptor(loggingInterceptor)
        .build()
    return Retrofit.Builder()
        .baseUrl(BRANCH_IO_SERVICE_URL)
        .addConverterFactory(JacksonConverterFactory.create(JsonUtils2.mapper))
        .client(client)
        .build()
}

/**
 * Braze requests carry a bearer token from Messages instead of going through the app's auth
 * interceptors.
 */
private fun provideBrazeOkHttpClient() : OkHttpClient {
    val loggingInterceptor = HttpLoggingInterceptor { message -> Logger.tag("BRAZE").log(message) }
        .apply { level = HttpLoggingInterceptor.Level.NONE }
    // The logging interceptor is added before the header lambda, so any logged request lacks the
    // Authorization header that the lambda adds next. header() replaces any Authorization value
    // already set on the request.
    return OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor { chain ->
            val request: Request = chain.request()
                .newBuilder()
                .header("Authorization", "Bearer ${Messages.getString(BRAZE_SERVICE_API_KEY)}")
                .build()
            // Sends the rewritten request on; the response is returned unchanged.
            chain.proceed(request)
        }
        .build()
}

/**
 * retrofit.create returns a proxy whose method calls are turned into HTTP requests against that
 * Retrofit's base URL, client and converters.
 */
private fun provideBrazeApiService(retrofit: Retrofit) : BrazeApiService =
    retrofit.create(BrazeApiService::class.java)

private fun provideMigraineBuddyServiceRestAPI(retrofit: Retrofit): MigraineBuddyServiceRestAPI =
    retrofit.create(MigraineBuddyServiceRestAPI::class.java)

/**
 * MigraineBuddyClient is built directly as a concrete class, with no separate interface binding.
 */
private fun provideMigraineBuddyClient(
    api: MigraineBuddyServiceRestAPI
): MigraineBuddyClient = MigraineBuddyClient(api)

private fun provideBuddyServiceRestAPI(retrofit: Retrofit): BuddyServiceRestAPI =
    retrofit.create(BuddyServiceRestAPI::class.java)

/**
 * Binding the Impl class to its interface type means injection sites request BuddyServiceClient,
 * and the implementation can be replaced in this one place.
 */
private fun provideBuddyServiceClient(api: BuddyServiceRestAPI): BuddyServiceClient =
    BuddyServiceClientImpl(api)

private fun provideInsightServiceRestAPI(retrofit: Retrofit): InsightServiceRestAPI =
    retrofit.create(InsightServiceRestAPI::class.java)

private fun provideInsightServiceClient(api: InsightServiceRestAPI): InsightServiceClient =
    InsightServiceClientImpl(api)

private fun provideMarketplaceServiceRestAPI(retrofit: Retrofit): MarketplaceServiceRestAPI =
    retrofit.create(MarketplaceServiceRestAPI::class.java)

private fun provideMarketplaceServiceClient(api: MarketplaceServiceRestAPI): MarketplaceServiceClient =
    MarketplaceServiceClientImpl(api)

private fun provideRecommendationServiceRestAPI(retrofit: Retrofit): RecommendationServiceRestAPI =
    retrofit.create(RecommendationServiceRestAPI::class.java)

private fun provideRecommendationServiceClient(api: RecommendationServiceRestAPI): RecommendationServiceClient =
    RecommendationServiceClientImpl(api)

private fun provideMigraineServiceRestAPI(retrofit: Retrofit): MigraineServiceRestAPI =
    retrofit.create(MigraineServiceRestAPI::class.java)

private fun provideMigraineServiceClient(api: MigraineServiceRestAPI): MigraineServiceClient =
    MigraineServiceClientImpl(api)

private fun provideJsonCardsRestAPI(retrofit: Retrofit): JsonCardsRestAPI =
    retrofit.create(JsonCardsRestAPI::class.java)

private fun provideJsonCardsServiceClient(api: JsonCardsRestAPI): JsonCardsServiceClient =
    JsonCardsServiceClientImpl(api)

private fun provideNotificationServiceRestAPI(retrofit: Retrofit): NotificationServiceRestAPI =
    retrofit.create(NotificationServiceRestAPI::class.java)

private fun provideNotificationServiceClient(api: NotificationServiceRestAPI): NotificationServiceClient =
    NotificationServiceClientImpl(api)

private fun provideBranchIOServiceRestAPI(retrofit: Retrofit): BranchIOServiceRestAPI =
    retrofit.create(BranchIOServiceRestAPI::class.java)

private fun provideBranchIOServiceClient(api: BranchIOServiceRestAPI): BranchIOServiceClient =
    BranchIOServiceClientImpl(api)

private fun provideFitnessServiceRestAPI(retrofit: Retrofit): FitnessServiceRestAPI =
    retrofit.create(FitnessServiceRestAPI::class.java)

/**
 * The client is given both the fitness API and DeviceInfo.
 */
private fun provideFitnessClient(api: FitnessServiceRestAPI, deviceInfo: DeviceInfo): FitnessClient =
    FitnessClient(api, deviceInfo)

private fun provideOuraApiService(retrofit: Retrofit): OuraApiService =
    retrofit.create(OuraApiService::class.java)

/**
 * The client is given both the Oura API service and DeviceInfo.
 */
private fun provideOuraClient(service: OuraApiService, deviceInfo: DeviceInfo): OuraClient =
    OuraClient(service, deviceInfo)
