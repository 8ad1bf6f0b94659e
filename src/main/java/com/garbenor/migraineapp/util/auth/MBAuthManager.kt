/*
 * Logs a patient in or signs one up, either with email and password directly or with a provider
 * token taken from a CredentialRequest. Every call starts a fresh request through startRequest.
 * When the factory returns a request, requestToken suspends until a token response arrives, and
 * onActivityResult must forward the activity's results to that same pending request. The token is
 * then turned into LoginStrategy credentials or a PatientCreator creation request. Outcomes come
 * back as AuthResult or SignUpResult values rather than exceptions, except coroutine cancellation,
 * and a success clears the Braze cache and logs a Branch event.
 */
package com.garbenor.migraineapp.util.auth

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.garbenor.migraineapp.braze.BrazeManager
import io.branch.referral.util.BRANCH_STANDARD_EVENT
import io.branch.referral.util.BranchEvent
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import services.common.LoginResult
import services.migraine.Patient

class MBAuthManager {
    /**
     * Replaced on every authenticate call that gets as far as having credentials, chosen to match
     * the credential kind.
     */
    private var loginStrategy: LoginStrategy? = null
    /**
     * The single pending request shared by authenticate, signUp, onActivityResult and reset; it is
     * null when the factory gives no request for the type, and the code then takes the email path.
     */
    private var credentialRequest: CredentialRequest? = null

    private fun startRequest(activity: Activity, type: PatientCredentialsType) {
        // The previous request is superseded before the field is overwritten, so a repeated call
        // never leaves the field pointing at the earlier request.
        credentialRequest?.supersede()
        credentialRequest = CredentialRequest.AuthSessionFactory.create(activity, type)
    }

    /* Get response or null if failed directly */
    private suspend fun requestToken(): CredentialRequest.TokenResponse? {
        // Reading the field and registering the callback are posted to the main looper, so they
        // run on the main thread; the coroutine resumes with null if no request exists by then.
        return suspendCancellableCoroutine { continuation ->
            Handler(Looper.getMainLooper()).post {
                val request = credentialRequest
                if (request == null) {
                    // Skips resuming when the coroutine was cancelled while the post was still
                    // queued.
                    if (continuation.isActive)
                        continuation.resume(null)
                } else {
                    request.setTokenCallback(TokenResponseCallback(continuation))
                }
            }
        }
    }

    /**
     * For example, a Google type gets a token, which becomes GoogleTokenCredentials, and the
     * strategy for those credentials performs the login; a null activity, missing credentials or a
     * token failure each return Failure without throwing.
     */
    suspend fun authenticate(activity: Activity?, type: PatientCredentialsType): AuthResult {
        if (activity == null) {
            return AuthResult.Failure(
                exception = null,
                message = "Activity is null!",
                success = false
            )
        }

        startRequest(activity, type)

        // Without a request only the email type produces credentials; any other type yields null
        // and ends in the "AuthType is null" failure below.
        val authCredentials = if (credentialRequest == null) {
            if (type is PatientCredentialsType.EmailCredentialsType) {
                AuthCredentials.EmailCredentials(type.email, type.password)
            } else
                null
        } else {
            // The else branch also catches a null response, meaning no request was present when
            // the main looper ran.
            when (val response = requestToken()) {
                is CredentialRequest.TokenResponse.Success -> {
                    val log = Logger.instance.withTag("MBAuthManager")
                    log.info("Token receiving success! Credentials = ${type.javaClass.simpleName}")

                    val token = response.token
                        ?: return AuthResult.Failure(
                            exception = null,
                            message = "Token is null!",
                            success = false
                        )

                    when(type) {
                        is PatientCredentialsType.EmailCredentialsType -> null
                        PatientCredentialsType.FacebookCredentialsType -> AuthCredentials.FacebookTokenCredentials(token)
                        PatientCredentialsType.GoogleCredentialsType -> AuthCredentials.GoogleTokenCredentials(token)
                    }
                }

                is CredentialRequest.TokenResponse.Failure ->
                    return AuthResult.Failure(
                        response.error,
                        response.message,
                        response.isSuccess
                    )

                else ->
                    return AuthResult.Failure(
                        exception = null,
                        message = "Not supported AuthType",
                        success = false
                    )
            }
        }

        // Only strategy selection and login are guarded here; token retrieval above is outside
        // this try.
        try {
            if (authCredentials == null) {
                return AuthResult.Failure(
                    exception = null,
                    message = "AuthType is null! Don't know what way to authenticate!",
                    success = false
                )
            } else {
                loginStrategy = LoginStrategy.LoginStrategyFactory.strategyFor(authCredentials)
            }

            // Main auth logic
            val loginResult = loginStrategy?.login(authCredentials)
            if (loginResult != null) {
                BrazeManager.instance.clearCache()

                BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
                    .logEvent(activity)
                return AuthResult.Success(loginResult)
            } else {
                return AuthResult.Failure(
                    exception = null,
                    message = "Failed to authenticate! LoginResult is null!",
                    success = false
                )
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine is still cancelled instead of
            // receiving an ordinary Failure.
            if (e is CancellationException)
                throw e
            else {
                e.printStackTrace()
                return AuthResult.Failure(
                    exception = e,
                    message = null,
                    success = false
                )
            }
        }
    }

    fun reset() {
        // Forwards to the current request without clearing the field.
        credentialRequest?.reset()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Does nothing when no request is pending.
        credentialRequest?.onActivityResult2(requestCode, resultCode, data)
    }
    
    /**
     * Mirrors authenticate, but it creates a patient and reads marketing consent from the
     * activity's intent, defaulting to true when the extra is absent.
     */
    suspend fun signUp(activity: Activity?, type: PatientCredentialsType): SignUpResult {
        if (activity == null)
            return SignUpResult.Failure(null, "Activity is null", false)

        // Signup service corresponding by type (account by token or by email)
        val signUpService = PatientCreator.SignUpServiceFactory.create(type)
        startRequest(activity, type)

        // A null request with a non-email type is refused because there is no token to create the
        // account with.
        val result: PatientCreator.CreationResult = if (credentialRequest == null) {
            if (type is PatientCredentialsType.EmailCredentialsType) {
                // The Braze cache is cleared before creation, so it is cleared even when creation
                // then fails.
                BrazeManager.instance.clearCache()

                val request = PatientCreator.CreationRequest.EmailCreationRequest(
                    type.email,
                    type.password,
                    activity.intent.getBooleanExtra(
                        "bundle_key_marketing_consent",
                        true
                    )
                )

                signUpService.createPatient2(request)
            } else {
                return SignUpResult.Failure(
                    exception = null,
                    message = "Trying to create account by email using token",
                    success = false
                )
            }
        } else {
            when (val response = requestToken()) {
                is CredentialRequest.TokenResponse.Success -> {

                    // Failures in the token step are marked reportable; creation failures further
                    // down are not.
                    val token = response.token
                        ?: return SignUpResult.Failure(
                            exception = null,
                            message = "Token is null!",
                            success = false,
                            reportable = true
                        )

                    BrazeManager.instance.clearCache()

                    val request = PatientCreator.CreationRequest.TokenCreationRequest(
                        token,
                        activity.intent.getBooleanExtra(
                            "bundle_key_marketing_consent",
                            true
                        )
                    )

                    signUpService.createPatient2(request)
                }

                is CredentialRequest.TokenResponse.Failure ->
                    return SignUpResult.Failure(
                        response.error,
                        response.message,
                        response.isSuccess,
                        reportable = true
                    )

                else ->
                    return SignUpResult.Failure(
                        exception = null,
                        message = "Not supported AuthType",
                        success = false
                    )
            }
        }

        return when(result) {
            is PatientCreator.CreationResult.CreationFailure -> {
                // A creation failure keeps only its exception; the message is always null here.
                SignUpResult.Failure(result.exception, null, false)
            }
            is PatientCreator.CreationResult.CreationSuccess -> {
                // The registration event is logged only after the patient was actually created.
                BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                    .logEvent(activity)
                SignUpResult.Success(result.patient)
            }
        }
    }

    companion object {
        /**
         * Renaming the JVM getter avoids a clash between the property's generated getInstance and
         * the explicit getInstance function.
         */
        @get:JvmName("lazyInstance")
        private val instance: MBAuthManager by lazy {
            MBAuthManager()
        }

        fun getInstance(): MBAuthManager {
            return instance
        }
    }

    interface AuthResult {
        class Failure(
            val exception: Exception?,
            val message: String?,
            val success: Boolean
        ) : AuthResult {
            /** A cancelled sign-in comes back with success set (see TokenResponse.Failure.isSuccess). */
            fun isCancelled(): Boolean = success

            fun logFailure() {
                // The message may be null, for example for failures that came from a caught
                // exception.
                Logger.instance.withTag("MBAuthManager").warn(exception, "Authentication failed: %s", message)
            }
        }

        class Success(val loginResult: LoginResult) : AuthResult
    }

    interface SignUpResult {
        class Failure(
            val exception: Exception?,
            val message: String?,
            val success: Boolean,
            val reportable: Boolean = false
        ) : SignUpResult {
            /** A cancelled sign-in comes back with success set (see TokenResponse.Failure.isSuccess). */
            val isCancelled: Boolean
                get() = success

            /** Failures of the token (sign-in) step are the reportable ones. */
            val isSignInError: Boolean
                get() = reportable

            /** Drops the pending sign-in request and signs out of the provider. */
            fun reset() {
                // Acts on the shared instance's pending request, not on whichever manager produced
                // this result.
                getInstance().reset()
            }
        }

        class Success(val patient: Patient) : SignUpResult
    }
}
