/*
 * A shared API task and its start time, used for dedup expiry.
 */
package com.sendbird.android.auth.network.client

import com.google.gson.l_2
import java.util.concurrent.FutureTask

internal data class OngoingRequest(val requestedAt: Long, val future: FutureTask<l_2>)
