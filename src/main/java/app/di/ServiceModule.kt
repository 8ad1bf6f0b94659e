/*
 * Koin module registering device-facing services: Health Connect access, the subscription handler,
 * fused location, geocoding and a location source built from them.
 */
package app.di

import android.content.Context
import com.google.android.gms.location.LocationServices
import com.garbenor.service.geolocation.dao.LocationProviderImpl
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.healthconnect.HealthConnectManager
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module
import geocoding.GeocodingHelper

val serviceModule = module {
    single {
        // This needs a Context definition in the container, unlike the other entries, which use
        // androidApplication().
        HealthConnectManager(get<Context>()) // Ensure 'get()' resolves to Context
    }
    single { SubscriptionHandlerProvider.subscriptionHandler }
    // Uses the application context so this singleton never holds a shorter-lived Activity.
    single { LocationServices.getFusedLocationProviderClient(androidApplication()) }
    single { GeocodingHelper(androidApplication()) }
    // Registered under the interface, not the implementation
    single<LocationSource> { LocationProviderImpl(androidApplication(), get(), get(), get()) }
}
