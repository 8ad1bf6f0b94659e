/*
 * Assembles the SDK's user-agent query string. Fixed entries for the main SDK info, device
 * platform and OS version come first, then any extension SDK infos, then the caller's query
 * parameters. Both maps are handed out by reference through their getters, so entries that callers
 * add to them appear in the next toQueryParamFormat result.
 */
package com.sendbird.android.internal

import com.sendbird.android.SendbirdChat
import com.sendbird.android.internal.sb.SendbirdPlatform
import com.sendbird.android.internal.sb.SendbirdProduct
import sdk.SdkInfo

internal class SbSdkUserAgent {
    private val queryParams = mutableMapOf<String, String>()

    private val mainSdkInfo = SdkInfo(SendbirdProduct.CHAT, SendbirdPlatform.ANDROID, SendbirdChat.getSdkVersion())
    private val extensionSdkInfo = mutableMapOf<String, SdkInfo>()

    private val devicePlatform = "android"
    private val osVersion = SendbirdChat.getOsVersion()

    fun getQueryParams() = queryParams
    fun getExtensionSdkInfo() = extensionSdkInfo

    fun toQueryParamFormat(): String {
        val userAgent = mutableListOf<Pair<String, String>>()
        userAgent.add("main_sdk_info" to mainSdkInfo.toString())
        userAgent.add("device_os_platform" to devicePlatform)
        userAgent.add("os_version" to osVersion)

        if (extensionSdkInfo.isNotEmpty()) {
            // All extension infos are joined into one comma-separated value, and the key is left
            // out entirely when none are registered.
            userAgent.add("extension_sdk_info" to extensionSdkInfo.values.joinToString(separator = ",") { it.toString() })
        }
        userAgent.addAll(queryParams.toList())
        return userAgent.joinToString("&") { "${it.first}=${it.second}" }
    }
}
