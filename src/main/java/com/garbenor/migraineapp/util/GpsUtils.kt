/*
 * Ensures location is available before the caller proceeds. turnGPSOn reports success at once when
 * the GPS provider is already on. Otherwise it asks Google Play services to check the device
 * settings against a high-accuracy request built once in init. Results return through
 * OnGpsListener, whose callbacks are tied to the Activity passed as context.
 */
package com.garbenor.migraineapp.util

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient

class GpsUtils(
    private val context: Context
) {
    private val settingsClient: SettingsClient = LocationServices.getSettingsClient(context)
    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationSettingsRequest: LocationSettingsRequest

    init {
        // Ten-second interval, with updates allowed as often as every two seconds; the request is
        // used only for the settings check and never receives locations.
        val locationRequestHighAccuracy: LocationRequest =
            LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                interval = 10000
                fastestInterval = 2000
            }
        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequestHighAccuracy)
        builder.setAlwaysShow(true)
        locationSettingsRequest = builder.build()
    }


    fun turnGPSOn(onGpsListener: OnGpsListener?) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener?.gpsStatus(true)
        } else {
            // Requires context to be an Activity, or the cast throws. A failure is taken to be an
            // ApiException, and its status code is passed to onError.
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnSuccessListener(
                context as Activity
            ) { onGpsListener?.gpsStatus(true) }.addOnFailureListener(context) { e ->
                val statusCode = (e as ApiException).statusCode
                onGpsListener?.onError(e, statusCode)
            }
        }
    }

    interface OnGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
        fun onError(e: Exception, statusCode: Int)
    }

    companion object {
        private val TAG = GpsUtils::class.java.simpleName
    }
}
