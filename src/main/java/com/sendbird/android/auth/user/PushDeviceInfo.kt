package com.sendbird.android.auth.user

import android.os.Build
import com.sendbird.android.auth.SendbirdAuth
import serialization.ServerFieldName

/**
 * The defaults are read from the running device. If Build.MODEL is M1 and Build.MANUFACTURER is X,
 * manufacturer becomes M1-X. If androidSdkVersion is 33, osVersion becomes android-33.
 */
data class PushDeviceInfo(
    @ServerFieldName("manufacturer")
    val manufacturer: String = Build.MODEL + "-" + Build.MANUFACTURER,

    @ServerFieldName("osVersion")
    val osVersion: String = "android-${SendbirdAuth.androidSdkVersion}"
)
