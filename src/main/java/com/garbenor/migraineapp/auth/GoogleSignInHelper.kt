/*
 * Runs Google Sign-In through CredentialManager and reports the outcome to a single
 * SignInCallback. signIn reads the server client ID from manifest meta-data on the caller's thread
 * and builds the request. It then launches a coroutine on the IO dispatcher that waits for
 * getCredential and either parses a Google ID token or reports the error. A missing client ID
 * throws IllegalStateException from signIn itself and never reaches the callback. The callback is
 * read only when the result arrives, so set it before calling signIn. It is invoked on an IO
 * thread, not the main thread.
 */
package com.garbenor.migraineapp.auth

import android.content.Context
import android.content.pm.PackageManager
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Helper for using the Android CredentialManager to begin Google Sign-In from native code.
 */
class GoogleSignInHelper(
    activityContext: Context
) : CoroutineScope {

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the scope, so later signIn
     * or clear calls can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Exposing the private scope's context makes the bare launch calls below run in that scope.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Kept for getCredential, which needs the activity context passed in to show its UI.
     */
    private val context: Context
    private val credentialManager: CredentialManager

    /**
     * An interface for receiving the result of Google Sign-In.
     */
    fun interface SignInCallback {
        /**
         * On success this receives id and idToken with a null exception; each failure path in this
         * class passes null, null and the exception.
         */
        fun onSignInResult(id: String?, idToken: String?, exception: Exception?)
    }

    private var callback: SignInCallback? = null

    init {
        context = activityContext
        credentialManager = CredentialManager.create(activityContext)
    }

    /**
     * Retrieves the Google client ID from the application's manifest meta-data, listed as
     * "com.garbenor.migraineapp.google_client_id".
     *
     * Definitions should look something like this:
     *
     *         <meta-data
     *            android:name="com.garbenor.migraineapp.google_client_id"
     *            android:value="YOUR_CLIENT_ID"/>
     */
    private fun getGoogleClientId(): String {
        val googleClientId = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).metaData.getString("com.garbenor.migraineapp.google_client_id")
        return googleClientId ?: throw IllegalStateException("Google client id not found")
    }

    private fun onCredentialError(e: GetCredentialException) {
        Logger.error(e, "Failed to get credential")
        // Called from the IO coroutine, so the callback runs off the main thread.
        callback?.onSignInResult(null, null, e)
    }

    private fun handleCredentialResponse(response: GetCredentialResponse) {
        // Extract credential from the result returned by credential manager.
        when (val credential = response.credential) {
            // Custom credential, expected to carry a Google ID token
            is CustomCredential -> {
                // Only this credential type carries a Google ID token bundle; any other custom
                // type is reported as an unexpected credential.
                if (credential.type == "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL") {
                    try {
                        // createFrom parses credential.data and throws
                        // GoogleIdTokenParsingException when the bundle is malformed; that
                        // exception is caught below.
                        val googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.data)
                        callback?.onSignInResult(
                            googleIdTokenCredential.id,
                            googleIdTokenCredential.idToken,
                            null
                        )
                    } catch (e: GoogleIdTokenParsingException) {
                        Logger.warn("Received an invalid google id token response", e)
                        callback?.onSignInResult(null, null, e)
                    }
                } else {
                    // Catch any unrecognized custom credential type here.
                    Logger.warn("Unexpected type of credential")
                    callback?.onSignInResult(
                        null,
                        null,
                        RuntimeException("Unexpected type of credential")
                    )
                }
            }

            else -> {
                // Catch any unrecognized credential type here.
                Logger.warn("Unexpected type of credential")
                callback?.onSignInResult(
                    null,
                    null,
                    RuntimeException("Unexpected type of credential")
                )
            }
        }
    }

    fun clearCredentialState() {
        // clearCredentialState is a suspend function, hence the coroutine; no result is reported
        // to the callback.
        launch(Dispatchers.IO) {
            val request = ClearCredentialStateRequest()

            credentialManager.clearCredentialState(request)
        }
    }

    fun setCallback(callback: SignInCallback?) {
        this.callback = callback
    }

    fun signIn() {
        // Instantiate a Google sign-in request
        val googleIdOption: GetSignInWithGoogleOption = GetSignInWithGoogleOption.Builder(
            serverClientId = getGoogleClientId()
        ).build()

        // Create the Credential Manager request
        val request: GetCredentialRequest = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()

        launch(Dispatchers.IO) {
            try {
                // Launch Credential Manager UI
                val result = credentialManager.getCredential(context, request)

                handleCredentialResponse(result)
            } catch (e: GetCredentialException) {
                onCredentialError(e)
            }
        }
    }
}
