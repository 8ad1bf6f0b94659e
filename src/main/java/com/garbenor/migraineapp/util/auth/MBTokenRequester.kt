/*
 * Obtains a sign-in token from Google or Facebook and hands it to one callback as a TokenResult. A
 * caller gets a requester from create, which gives null for email. Calling
 * setTokenResponseListener both stores the callback and starts sign-in at once. The hosting
 * activity must then forward its onActivityResult to onActivityResult2 so the provider SDK can
 * finish the flow. Successes and errors from either provider become TokenSuccess or TokenFailure,
 * and the cancelled flag marks a user who backed out.
 */
package com.garbenor.migraineapp.util.auth

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.LoginStatusCallback
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.garbenor.migraineapp.auth.GoogleSignInHelper

sealed class MBTokenRequester {
    /**
     * One listener per requester; a later call replaces the earlier one.
     */
    private var tokenResponseListener: ((TokenResult) -> Unit)? = null

    open fun setTokenResponseListener(onTokenResponse: (TokenResult) -> Unit) {
        tokenResponseListener = onTokenResponse
    }

    /**
     * Read when each callback fires, so results go to whichever listener is current at that
     * moment.
     */
    protected val getTokenResponseListener: ((TokenResult) -> Unit)?
        get() = tokenResponseListener

    abstract fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?)
    abstract fun signOut()

    class GoogleTokenRequester constructor(activity: Activity) : MBTokenRequester() {

        // Created on first use from the activity given to the constructor.
        private val signInHelper by lazy {
            GoogleSignInHelper(activity, null)
        }

        override fun setTokenResponseListener(onTokenResponse: (TokenResult) -> Unit) {
            super.setTokenResponseListener(onTokenResponse)
            // Any exception from the helper becomes TokenFailure, with cancelled set only for
            // GoogleSignInCancelledException; otherwise the helper's result is passed on as the
            // token.
            signInHelper.setSignInListener { _, result, exception ->
                if (exception != null) {
                    getTokenResponseListener?.invoke(
                            TokenResult.TokenFailure(
                                    exception is GoogleSignInHelper.GoogleSignInCancelledException,
                                    exception.message,
                                    exception
                            )
                    )
                } else {
                    getTokenResponseListener?.invoke(TokenResult.TokenSuccess(result))
                }
            }

            // Sign-in begins as soon as the listener is set.
            signInHelper.signIn()
        }

        override fun signOut() {
            signInHelper.signOut()
        }

        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
            signInHelper.onActivityResult(requestCode, resultCode, data)
        }

    }

    class FacebookTokenRequester(private val activity: Activity) : MBTokenRequester(),
            FacebookCallback<LoginResult> {

        private val callbackManager by lazy {
            CallbackManager.Factory.create()
        }

        /**
         * Configured on first use. Because getInstance returns the SDK's shared manager, web-only
         * login and this object as result callback are set on that shared instance, and callbacks
         * arrive through callbackManager.
         */
        private val loginManager by lazy {
            LoginManager.getInstance().apply {
                setLoginBehavior(LoginBehavior.WEB_ONLY)
                registerCallback(callbackManager, this@FacebookTokenRequester)
            }
        }

        override fun signOut() {
            loginManager.logOut()
        }

        override fun setTokenResponseListener(onTokenResponse: (TokenResult) -> Unit) {
            super.setTokenResponseListener(onTokenResponse)
            // For a finishing activity the listener is stored, but no login starts and nothing is
            // reported.
            if (activity.isFinishing) {
                return
            }

            // First tries to reuse an existing login. Only when no status is found (onFailure)
            // does it open the interactive login for public_profile and email, whose outcome comes
            // later through onSuccess, onCancel or onError.
            loginManager.retrieveLoginStatus(activity, object : LoginStatusCallback {
                override fun onCompleted(accessToken: AccessToken) {
                    getTokenResponseListener?.invoke(TokenResult.TokenSuccess(accessToken.token))
                }

                override fun onError(exception: Exception) {
                    getTokenResponseListener?.invoke(
                            TokenResult.TokenFailure(
                                    false,
                                    exception.message,
                                    exception
                            )
                    )
                }

                override fun onFailure() {
                    loginManager.logInWithReadPermissions(
                            activity,
                            listOf("public_profile", "email")
                    )
                }
            })
        }

        fun handleLoginResult(result: LoginResult) {
            getTokenResponseListener?.invoke(TokenResult.TokenSuccess(result.accessToken.token))
        }

        override fun onCancel() {
            // A user cancel is reported with no message and no exception.
            getTokenResponseListener?.invoke(TokenResult.TokenFailure(true, null))
        }

        override fun onError(error: FacebookException) {
            getTokenResponseListener?.invoke(TokenResult.TokenFailure(false, error.message, error))
        }

        override fun onSuccess(result: LoginResult) {
            handleLoginResult(result)
        }

        /**
         * The activity must forward its results here, or the interactive login result never
         * reaches this object's callbacks.
         */
        override fun onActivityResult2(requestCode: Int, resultCode: Int, data: Intent?) {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    interface TokenResult {
        class TokenSuccess(val token: String?) : TokenResult
        class TokenFailure(
                val cancelled: Boolean,
                val message: String?,
                val exception: Exception? = null
        ) : TokenResult
    }

    companion object {
        /**
         * Email sign-up needs no provider token, so it yields null and callers must handle that
         * case.
         */
        fun create(activity: Activity, credentialsType: DisplayTextListener): MBTokenRequester? {
            return when (credentialsType) {
                is DisplayTextListener.Email -> null
                DisplayTextListener.Facebook -> FacebookTokenRequester(activity)
                DisplayTextListener.Google -> GoogleTokenRequester(activity)
            }
        }
    }

}
