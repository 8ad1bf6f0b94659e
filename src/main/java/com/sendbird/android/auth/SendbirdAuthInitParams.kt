/*
 * Carries the values that createSdk reads, along with the factory, so data class equality depends
 * on that factory's custom equals.
 */
package com.sendbird.android.auth

import android.content.Context
import sdkinfo.SdkInfo

internal data class SendbirdAuthInitParams(
    val context: Context,
    val appId: String,
    val appVersion: String?,
    val useLocalCache: Boolean,
    val useDnsFallback: Boolean,
    val mainSdkInfo: SdkInfo,
    val provider: SendbirdAuthFactory
)
