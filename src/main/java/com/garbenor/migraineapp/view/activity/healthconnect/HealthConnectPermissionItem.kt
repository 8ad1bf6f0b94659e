/*
 * Holds the display data for one permission row: a string resource ID, a drawable resource ID and
 * whether the permission is granted.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class HealthConnectPermissionItem(
    @StringRes val titleResId: Int,
    @DrawableRes val iconResId: Int,
    val isGranted: Boolean
)
