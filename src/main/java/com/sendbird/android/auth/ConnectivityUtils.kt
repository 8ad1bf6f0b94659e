/*
 * Reports a network as online only if it has internet access and has passed validation.
 */
package com.sendbird.android.auth

import android.net.NetworkCapabilities

internal fun NetworkCapabilities.isOnline(): Boolean =
    hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
