/*
 * Requests and checks coarse and fine location permissions together, from either an Activity or a
 * Fragment, so that with a Fragment the result reaches that fragment's own callback. Permission
 * counts as granted only when both are held. The rationale check combines the denial state with
 * the platform's rationale flag.
 */
package com.garbenor.migraineapp.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object LocationPermissions {

    @JvmStatic
    fun requestLocationPermission(activity: Activity?, requestCode: Int) {
        // activity!! throws NullPointerException for a null activity, even though the parameter
        // type accepts null.
        ActivityCompat.requestPermissions(
            activity!!,
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            requestCode
        )
    }

    @JvmStatic
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ),
            requestCode
        )
    }

    @JvmStatic
    fun isLocationPermissionGranted(context: Context?): Boolean {
        // Both permissions must be granted. context!! throws for a null context, and the second
        // check reuses the smart-cast non-null value.
        return ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun shouldAskForLocationPermission(activity: Activity): Boolean {
        var coarseLocationPermission = false
        var fineLocationPermission = false
        var foregroundPermissionRationale = false
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            coarseLocationPermission = true
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            fineLocationPermission = true
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION) ||
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            foregroundPermissionRationale = true
        }

        // True only when both permissions are denied and the system asks for a rationale on at
        // least one. For example, coarse granted and fine denied returns false.
        return coarseLocationPermission && fineLocationPermission && foregroundPermissionRationale
    }
}
