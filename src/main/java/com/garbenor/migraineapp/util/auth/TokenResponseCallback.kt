/*
 * Adapts a cancellable continuation into the token callback, letting requestToken suspend until
 * CredentialRequest delivers its response.
 */
package com.garbenor.migraineapp.util.auth

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class TokenResponseCallback(private val continuation: CancellableContinuation<CredentialRequest.TokenResponse?>) :
    (CredentialRequest.TokenResponse) -> Unit {
        override fun invoke(response: CredentialRequest.TokenResponse) {
        // Do not resume if the job was cancelled
        if (continuation.isActive)
            continuation.resume(response)
        }
    }
