/*
 * Builds typed REST clients for several back-end services using Retrofit over OkHttp. Each public
 * factory wraps a Retrofit proxy of a service interface in its client implementation. The proxy
 * comes from createService, which sets fixed timeouts, adds an auth response interceptor and then
 * a gzip interceptor to OkHttp, and joins the request interceptors through interceptors(). Every
 * client maps errors through the shared DefaultErrorHandler chain and converts bodies with the
 * app-wide Jackson mapper. Only the cached Migraine factory can add an on-disk HTTP cache.
 */
package services.migraine.rest.client;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

import services.migraine.rest.client.buddy.BuddyServiceClient;
import services.migraine.rest.client.buddy.BuddyServiceClientImpl;
import services.migraine.rest.client.buddy.BuddyServiceRestAPI;
import services.migraine.rest.client.insight.InsightServiceClient;
import services.migraine.rest.client.insight.InsightServiceClientImpl;
import services.migraine.rest.client.insight.InsightServiceRestAPI;
import services.migraine.rest.client.interceptor.AuthRequestInterceptor;
import services.migraine.rest.client.interceptor.AuthResponseInterceptor;
import services.migraine.rest.client.interceptor.GzipInterceptor;
import services.migraine.rest.client.interceptor.ResponseInterceptorServiceClient;
import services.migraine.rest.client.interceptor.ResponseInterceptorServiceClientImpl;
import services.migraine.rest.client.interceptor.ResponseInterceptorServiceRestAPI;
import services.migraine.rest.client.marketplace.MarketplaceServiceClient;
import services.migraine.rest.client.marketplace.MarketplaceServiceClientImpl;
import services.migraine.rest.client.marketplace.MarketplaceServiceRestAPI;
import services.migraine.rest.client.migraine.MigraineServiceClient;
import services.migraine.rest.client.migraine.MigraineServiceClientImpl;
import services.migraine.rest.client.migraine.MigraineServiceClientWithCache;
import services.migraine.rest.client.migraine.MigraineServiceClientWithCacheImpl;
import services.migraine.rest.client.migraine.MigraineServiceRestAPI;
import services.migraine.rest.client.notification.NotificationServiceClient;
import services.migraine.rest.client.notification.NotificationServiceClientImpl;
import services.migraine.rest.client.notification.NotificationServiceRestAPI;
import services.migraine.rest.client.recommendation.RecommendationServiceClient;
import services.migraine.rest.client.recommendation.RecommendationServiceClientImpl;
import services.migraine.rest.client.recommendation.RecommendationServiceRestAPI;
import services.migraine.rest.client.retrofit.CompositeRequestInterceptor;
import services.migraine.rest.client.retrofit.DefaultErrorHandler;
import services.migraine.rest.client.retrofit.DefaultRequestInterceptor;

import utils.JsonUtils;

public final class MigraineRestClients {

    /**
     * Timeouts in seconds applied to every OkHttpClient built here: 10 to connect, 30 each to read
     * and write.
     */
    public static final long CONNECT_TIMEOUT_SECONDS = 10;
    public static final long READ_TIMEOUT_SECONDS = 30;
    public static final long WRITE_TIMEOUT_SECONDS = 30;
    
    /**
     * Builds a Retrofit proxy for the given service interface with no HTTP cache. The caller's
     * extra interceptors reach the request chain here and also reach the auth response interceptor
     * through the factory, so one argument configures both.
     */
    private static <T> T createService(
            String endpoint, 
            Class<T> service, 
            AuthTokenProvider provider, 
            AuthResponseInterceptor interceptor,
            RequestInterceptor ... interceptors) {

        // A new OkHttpClient on each call, so the timeouts and interceptors set below apply to
        // this client alone.
        OkHttpClient client = new OkHttpClient();
        client.setWriteTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // OkHttp runs application interceptors in list order, so the auth response interceptor
        // wraps the gzip one: it sees each request first and each response last.
        client.interceptors().add(interceptor);
        client.interceptors().add(new GzipInterceptor());

        // Request headers come from the composite interceptor, errors are mapped by the shared
        // handler chain, and bodies are read and written with the app-wide Jackson mapper.
        RestAdapter.Builder adapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setRequestInterceptor(interceptors(provider, interceptors))
                .setErrorHandler(DefaultErrorHandler.getInstance())
                .setClient(new OkClient(client))
                .setConverter(new JacksonConverter(JsonUtils.OBJECT_MAPPER));


        return adapter
                .build()
                .create(service);
    }

    /**
     * Same as the overload above, but adds an OkHttp disk cache when cacheLocation is non-null;
     * with null it builds the same client as the uncached version.
     */
    private static <T> T createService(
            String endpoint,
            Class<T> service,
            AuthTokenProvider provider,
            AuthResponseInterceptor interceptor,
            File cacheLocation,
            RequestInterceptor... interceptors) {

        OkHttpClient client = new OkHttpClient();
        if (cacheLocation != null) {
            // 5 * 1024 * 1024 = 5,242,880 bytes, the size limit of the cache directory.
            long cacheSize = 5 * 1024 * 1024;
            Cache cache = new Cache(cacheLocation, cacheSize);
            client.setCache(cache);
        }
        client.setWriteTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.interceptors().add(interceptor);
        client.interceptors().add(new GzipInterceptor());


        RestAdapter.Builder adapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setRequestInterceptor(interceptors(provider, interceptors))
                .setErrorHandler(DefaultErrorHandler.getInstance())
                .setClient(new OkClient(client))
                .setConverter(new JacksonConverter(JsonUtils.OBJECT_MAPPER));

        return adapter
                .build()
                .create(service);
    }

    private MigraineRestClients() {
        // utility class
    }

    /**
     * Merges request interceptors into one composite in a fixed order: the JSON Accept header
     * first, then the auth interceptor for the given provider, then the caller's extras in the
     * order given. With no extras the composite holds only the two defaults. A fresh
     * AuthRequestInterceptor is made on each call.
     */
    public static CompositeRequestInterceptor interceptors(AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        List<RequestInterceptor> allInterceptors = new ArrayList<RequestInterceptor>();
        allInterceptors.add(DefaultRequestInterceptor.getInstance());
        allInterceptors.add(new AuthRequestInterceptor(provider));
        Collections.addAll(allInterceptors, interceptors);
        return new CompositeRequestInterceptor(allInterceptors.toArray(new RequestInterceptor[allInterceptors.size()]));
    }
    
    /**
     * Buddy client; the apiVersion string goes to the auth response interceptor just as
     * clientVersion does in the other factories.
     */
    public static BuddyServiceClient newBuddyServiceClient(String endpoint, String apiVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new BuddyServiceClientImpl(createService(endpoint, BuddyServiceRestAPI.class, provider, new AuthResponseInterceptor(apiVersion, provider, interceptors), interceptors));
    }
    
    /**
     * Like every factory here, this builds a new AuthResponseInterceptor for each client, so no
     * two clients share that interceptor instance.
     */
    public static InsightServiceClient newInsightServiceClient(String endpoint, String clientVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new InsightServiceClientImpl(
                createService(endpoint, InsightServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), interceptors));
    }
    
    public static MarketplaceServiceClient newMarketplaceServiceClient(String endpoint, String clientVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new MarketplaceServiceClientImpl(
                createService(endpoint, MarketplaceServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), interceptors));
    }
    
    public static MigraineServiceClient newMigraineServiceClient(String endpoint, String clientVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new MigraineServiceClientImpl(
                createService(endpoint,MigraineServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), interceptors));
    }
    /**
     * The only factory that passes a cache location. It builds over MigraineServiceRestAPI and
     * hands that proxy to the cached client implementation; a null location gives a client with no
     * cache.
     */
    public static MigraineServiceClientWithCache newMigraineServiceClientWithCache(String endpoint, String clientVersion, AuthTokenProvider provider, File cacheLocation, RequestInterceptor ... interceptors) {
        return new MigraineServiceClientWithCacheImpl(
                createService(endpoint,MigraineServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), cacheLocation, interceptors));
    }
    
    public static NotificationServiceClient newNotificationServiceClient(String endpoint, String clientVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new NotificationServiceClientImpl(
                createService(endpoint, NotificationServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), interceptors));
    }
    
    public static RecommendationServiceClient newRecommendationServiceClient(String endpoint, String clientVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new RecommendationServiceClientImpl(
                createService(endpoint,RecommendationServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), interceptors));
    }

    /**
     * Client for the token refresh endpoint, built with the same auth interceptors and error
     * handling as the other clients.
     */
    public static ResponseInterceptorServiceClient newRefreshTokenClient(String endpoint, String clientVersion, AuthTokenProvider provider, RequestInterceptor ... interceptors) {
        return new ResponseInterceptorServiceClientImpl(
                createService(endpoint,ResponseInterceptorServiceRestAPI.class, provider, new AuthResponseInterceptor(clientVersion, provider, interceptors), interceptors));
    }
}
