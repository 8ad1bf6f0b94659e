/*
 * Holds either an AuthUser2 on success or the SendbirdException on failure.
 */
package com.sendbird.android.ktx

import com.sendbird.android.exception.SendbirdException
import app.sync.model.AuthUser2

sealed class AuthResult {
    data class Success(
        val authUser: AuthUser2,
    ) : AuthResult()

    data class Failure(
        val exception: SendbirdException,
    ) : AuthResult()
}
