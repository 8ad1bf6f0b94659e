/*
 * Builds a user-agent query string that describes the main SDK, the auth SDK, the Android platform
 * and OS version, any registered extension SDKs and extra parameters. Callers fill the two public
 * mutable maps, and toQueryParamFormat reads them again on every call.
 */
package com.sendbird.android.auth.sb

import com.sendbird.android.auth.SendbirdAuth
import com.sendbird.android.internal.sb.SendbirdPlatform
import com.sendbird.android.internal.sb.SendbirdProduct
import sdkinfo.SdkInfo

internal class SbSdkUserAgent(val mainSdkInfo: SdkInfo) {
    private val deviceOsPlatform: String = "android"
    val extensionSdkInfos: MutableMap<String, SdkInfo> = mutableMapOf()
    val extraParams: MutableMap<String, String> = mutableMapOf()
    private val authSdkInfo = SdkInfo(SendbirdProduct.AUTH, SendbirdPlatform.ANDROID, SendbirdAuth.sdkVersion)

    fun toQueryParamFormat(): String = mutableListOf<Pair<String, String>>().apply {
        add("main_sdk_info" to mainSdkInfo.toString())
        add("device_os_platform" to deviceOsPlatform)
        add("os_version" to SendbirdAuth.androidSdkVersion)
        // All extension entries are joined into one comma-separated value, and the key is left out
        // when the map is empty.
        if (extensionSdkInfos.isNotEmpty()) add("extension_sdk_info" to extensionSdkInfos.values.joinToString(",") { it.toString() })
        add("auth_sdk_info" to authSdkInfo.toString())
        addAll(extraParams.toList())
    }.joinToString("&") { (key, value) -> "${key}=${value.queryParamFormat()}" }
}
