/*
 * Wraps Facebook and Google sign-in behind one callback that receives a single TokenResponse per
 * request. A caller gets an instance from create and installs a callback with setTokenCallback,
 * which also starts the sign-in. Facebook results only arrive if the activity forwards them
 * through onActivityResult2. Every outcome goes through dispatchResponse, which clears the stored
 * callback before calling it. supersede fails whatever request is pending, and reset drops the
 * callback and clears the provider's login state.
 */
package com.garbenor.migraineapp.util.auth

import android.app.Activity
import android.content.Intent
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.garbenor.migraineapp.auth.GoogleSignInHelper

sealed class CredentialRequest {

    /**
     * In Failure, isSuccess is true only for a user cancellation: Facebook's onCancel, or a Google
     * cancellation whose message lacks "fail". Real errors pass false.
     */
    sealed interface TokenResponse {
        class Success(val token: String?): TokenResponse

        class Failure(val isSuccess: Boolean, val message: String?, val error: Exception? = null): TokenResponse
    }

    /**
     * Holds the callback of the pending request; null means nothing is waiting, and
     * dispatchResponse then drops responses.
     */
    private var tokenCallback: ((TokenResponse) -> Unit)? = null

    /**
     * Fails a pending request. It does nothing if no callback is set.
     */
    fun supersede() {
        dispatchResponse(TokenResponse.Failure(false, "Token request superseded by a newer one"))
    }

    open fun reset() {
        this.tokenCallback = null
    }

    protected fun dispatchResponse(response: TokenResponse) {
        // Clearing before invoking makes each callback fire at most once. A new callback set from
        // inside the old one is also not wiped.
        val localCallback = tokenCallback ?: return
        tokenCallback = null
        localCallback(response)
    }

    abstract fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?)

    open fun setTokenCallback(onTokenResponse: (TokenResponse) -> Unit) {
        this.tokenCallback = onTokenResponse
    }

    companion object AuthSessionFactory {
        /**
         * Email credentials need no external provider, so null is returned for them.
         */
        fun create(activity: Activity, credentialsType: PatientCredentialsType): CredentialRequest? {
            return when (credentialsType) {
                is PatientCredentialsType.EmailCredentialsType -> {
                    null
                }
                PatientCredentialsType.FacebookCredentialsType -> {
                    FacebookRequest(activity)
                }
                PatientCredentialsType.GoogleCredentialsType -> {
                    GoogleRequest(activity)
                }
            }
        }
    }

    class FacebookRequest(
        private val activity: Activity
    ) : CredentialRequest(), FacebookCallback<LoginResult> {
        private val callbackManager: CallbackManager by lazy {
            CallbackManager.Factory.create()
        }

        /**
         * LoginManager is a shared instance. The first access to this property, from reset or
         * setTokenCallback, sets web-only login and registers this object as the result callback.
         */
        private val loginManager: LoginManager by lazy {
            LoginManager.getInstance().also {
                it.setLoginBehavior(LoginBehavior.WEB_ONLY)
                it.registerCallback(callbackManager, this)
            }
        }

        override fun reset() {
            super.reset()
            loginManager.logOut()
        }

        /**
         * Facebook delivers login outcomes through callbackManager. Without this forwarding,
         * onSuccess, onCancel and onError never run.
         */
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

        override fun setTokenCallback(onTokenResponse: (TokenResponse) -> Unit) {
            // The callback is stored before login starts so immediate failures below can still be
            // dispatched to it.
            super.setTokenCallback(onTokenResponse)
            if (activity.isFinishing) {
                dispatchResponse(TokenResponse.Failure(false, "Activity is finishing"))
                return
            }
            try {
                loginManager.logInWithReadPermissions(
                    activity = activity,
                    permissions = listOf("public_profile", "email")
                )
            } catch (e: FacebookException) {
                dispatchResponse(TokenResponse.Failure(false, e.message, e))
            }
        }

        override fun onSuccess(result: LoginResult) {
            onLoginResult(result)
        }

        /**
         * Reports the Facebook access token string as the success token.
         */
        fun onLoginResult(result: LoginResult) {
            dispatchResponse(TokenResponse.Success(token = result.accessToken.token))
        }

        /**
         * Cancellation is reported as a Failure with isSuccess true and no message.
         */
        override fun onCancel() {
            dispatchResponse(TokenResponse.Failure(true, null))
        }

        override fun onError(error: FacebookException) {
            dispatchResponse(TokenResponse.Failure(false, error.message, error))
        }
    }

    class GoogleRequest(activity: Activity) : CredentialRequest() {
        private val signInHelper: GoogleSignInHelper by lazy {
            GoogleSignInHelper(activity)
        }

        /**
         * Examples: a GetCredentialCancellationException with a null message gives true; one whose
         * message is "Sign-in failed" gives false; any other exception type gives false.
         */
        private fun isUserCancelled(e: Exception): Boolean {
            if (e !is GetCredentialCancellationException) {
                return false
            }
            val message = e.message
            if (message == null) {
                return true
            }
            return !message.contains("fail", ignoreCase = true)
        }

        override fun reset() {
            super.reset()
            signInHelper.clearCredentialState()
        }

        /**
         * Google sign-in results reach this class through the helper callback, not activity
         * results.
         */
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
            // Do nothing
        }

        override fun setTokenCallback(onTokenResponse: (TokenResponse) -> Unit) {
            super.setTokenCallback(onTokenResponse)
            // The helper's callback is replaced on each request, then signIn starts the flow.
            signInHelper.setCallback(object : GoogleSignInHelper.SignInCallback {
                override fun onSignInResult(
                    email: String?, idToken: String?,
                    exception: Exception?
                ) {
                    if (exception != null) {
                        dispatchResponse(TokenResponse.Failure(isUserCancelled(exception), exception.message, exception))
                        return
                    }
                    // The email is ignored, and the id token may be null even on success.
                    dispatchResponse(TokenResponse.Success(token = idToken))
                }
            })
            signInHelper.signIn()
        }
    }

}
