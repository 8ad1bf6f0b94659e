/*
 * Refresh outcome for a revoked session, carrying the causing exception.
 */
package com.sendbird.android.auth.network.session

import com.sendbird.android.exception.SendbirdException

data class SessionRevoked(val error: SendbirdException) : RefreshResult()
