/*
 * Supplies the device's coordinate, preferring the fused location client and falling back to a
 * latitude/longitude pair kept in the settings repository. fetchLocation does the work: it checks
 * coarse or fine permission, asks for the cached fix and then a fresh balanced-power fix, and
 * stores that fix only when no pair is stored yet. It returns the live fix, or else the stored
 * pair. addListener and getLocation wrap fetchLocation for callback and blocking callers, and
 * buildWeatherMap reverse-geocodes a coordinate on its own.
 */
package com.garbenor.service.geolocation.dao

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.garbenor.service.migraine.impl.settings.SettingsRepository
import geocoding.GeocodingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import services.common.Coordinate

internal class LocationProviderImpl(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val fusedLocationClient: FusedLocationProviderClient,
    private val geocodingHelper: GeocodingHelper
) : LocationSource {

    private fun Location.toCoordinate() = Coordinate(latitude = latitude, longitude = longitude)

    /**
     * Any exception from the geocoding helper or the HashMap copy becomes a null result instead of
     * propagating.
     */
    override fun buildWeatherMap(coordinate: Coordinate) = runCatching {
        HashMap(
            geocodingHelper.reverseGeocode(coordinate.latitude, coordinate.longitude)
        )
    }.getOrNull()

    /**
     * Either permission is enough on its own.
     */
    override fun isTracking() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    override fun addListener(callback: CoordinateListener) {
        // Each call launches a new coroutine on the IO dispatcher. The callback is not kept, so it
        // fires once per call, on the main thread, possibly with null.
        CoroutineScope(Dispatchers.IO).launch {
            val coordinate = fetchLocation()
            withContext(Dispatchers.Main) {
                callback.onCoordinateUpdate(coordinate)
            }
        }
    }

    @AnyThread
    override fun setLocation(coordinate: Coordinate?) {
        // Removing both keys makes getLastLocation2 report no stored location.
        if (coordinate == null) {
            settingsRepository.edit {
                remove(PREF_CURRENT_LATITUDE)
                remove(PREF_CURRENT_LONGITUDE)
            }
        } else {
            settingsRepository.edit {
                putDouble(PREF_CURRENT_LATITUDE, coordinate.latitude)
                putDouble(PREF_CURRENT_LONGITUDE, coordinate.longitude)
            }
        }
    }

    /**
     * runBlocking holds the calling thread until the fetch finishes, so this must not run on the
     * main thread.
     */
    @WorkerThread
    override fun getLocation() = runBlocking { fetchLocation() }

    override fun getLastLocation2(): Coordinate? {
        // Both keys are required; if either is missing the result is null, not a coordinate filled
        // with a 0.0 default.
        if (settingsRepository.contains(PREF_CURRENT_LATITUDE)
                && settingsRepository.contains(PREF_CURRENT_LONGITUDE)) {
            val latitude = settingsRepository.getDouble(
                PREF_CURRENT_LATITUDE,
                0.0
            )
            val longitude = settingsRepository.getDouble(
                PREF_CURRENT_LONGITUDE,
                0.0
            )

            return Coordinate(latitude = latitude, longitude = longitude)
        }
        return null
    }

    override suspend fun fetchLocation(): Coordinate? {
        if (!isTracking()) {
            // Without location permission, fall back to the stored coordinate.
            return getLastLocation2()
        }

        // The cached fix can be null when none is available.
        var location: Location? = fusedLocationClient.lastLocation.await()

        if (location == null) {
            // A null cancellation token is passed; this fix can also be null.
            location = fusedLocationClient.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null).await()
        }

        // Sync the tracked location to local.
        if (getLastLocation2() == null && location != null) {
            // This writes only when nothing is stored yet, so an existing stored pair is never
            // overwritten by a live fix.
            setLocation(location.toCoordinate())
        }

        // For example, with permission granted, both fixes null and (52.5, 13.4) stored, the
        // stored pair is returned.
        return location?.toCoordinate() ?: getLastLocation2()
    }

    companion object {
        /**
         * These two keys are shared by setLocation and getLastLocation2.
         */
        private const val PREF_CURRENT_LATITUDE = "current.user.set.coordinate.latitude.pref"
        private const val PREF_CURRENT_LONGITUDE = "current.user.set.coordinate.longitude.pref"
    }
}
