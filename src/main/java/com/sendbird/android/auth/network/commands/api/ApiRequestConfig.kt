/*
 * Implements BasicApiRequest with fixed settings: no session key required, debug off, and the
 * OkHttpType given at construction returned unchanged.
 */
package com.sendbird.android.auth.network.commands.api

import com.sendbird.android.auth.network.client.OkHttpType
import net.BasicApiRequest

class ApiRequestConfig(private val okHttpType: OkHttpType) : BasicApiRequest {
    override val url: String = ""
    private val sessionKeyRequired: Boolean = false
    private val debugEnabled: Boolean = false
    override fun isSessionKeyRequired(): Boolean = sessionKeyRequired
    override fun isDebugEnabled(): Boolean = debugEnabled
    override fun okHttpType(): OkHttpType = okHttpType
}
