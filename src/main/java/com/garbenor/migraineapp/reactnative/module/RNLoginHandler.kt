/*
 * Bridges native login to React Native under the module name "NativeLoginHandler", with
 * email/password, Facebook and Google entry points. Each entry point shows a loading dialog, runs
 * `MBAuthManager.authenticate` in a coroutine on the IO dispatcher, and then passes the result to
 * `checkLoginResult`. On failure the promise is settled with a string key and the dialog is hidden
 * on the main thread. On success the result and promise go to `MBPostLoginActionImpl`, and the
 * dialog is not hidden here.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import app.dialog.LoadingDialogHost
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.resolveError
import com.garbenor.migraineapp.util.auth.MBAuthManager
import com.garbenor.migraineapp.util.auth.MBAuthManager.AuthResult
import com.garbenor.migraineapp.util.auth.MBPostLoginActionImpl
import com.garbenor.migraineapp.util.auth.PatientCredentialsType
import com.garbenor.migraineapp.view.util.LoginType
import services.common.LoginResult
import utils.EmailValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class RNLoginHandler(reactContext: ReactApplicationContext):
    ReactContextBaseJavaModule(reactContext), CoroutineScope {

    companion object {
        private const val TAG = "RNLoginHandler"

        private const val MODULE_NAME = "NativeLoginHandler"
    }

    /**
     * A SupervisorJob means one failed login coroutine does not cancel the scope or any other
     * login still running.
     */
    private val job: Job = SupervisorJob()

    /**
     * Default is only the base dispatcher, because every `launch` in this class overrides it with
     * `Dispatchers.IO`.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default

    private val postLoginAction = MBPostLoginActionImpl(reactContext)

    /**
     * The singleton is fetched on the first login call, not when the module is constructed.
     */
    private val authManager by lazy {
        MBAuthManager.getInstance()
    }

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * The safe cast means nothing is shown when there is no current activity or it does not
     * implement `LoadingDialogHost`.
     */
    private fun showLoadingDialog() {
        (reactApplicationContext.currentActivity as? LoadingDialogHost)?.showLoadingDialog()
    }

    private fun hideLoadingDialog() {
        (reactApplicationContext.currentActivity as? LoadingDialogHost)?.hideLoadingDialog()
    }

    /**
     * Returns message keys rather than display text, and an empty list means the input is valid.
     * Both checks always run, so both keys can be returned.
     */
    private fun validateLoginData(email: String, password: String): MutableList<String> {
        val errorMessages = mutableListOf<String>()
        if (!EmailValidator.isValidEmail(email)) {
            errorMessages.add("text_email_invalid")
        }
        // A 4-character password such as "abcd" adds the key, while "abcde" passes.
        if (password.length < 5) {
            errorMessages.add("msg_invalid_password")
        }
        return errorMessages
    }

    @ReactMethod
    fun login(email: String, password: String, promise: Promise) {
        val errorMessages = validateLoginData(email, password)
        if (errorMessages.isNotEmpty()) {
            // If both checks fail, the message is "text_email_invalid;msg_invalid_password".
            val message = errorMessages.joinToString(";")
            promise.resolveError(message)
            return
        }
        // The dialog is shown only after validation passes, so the early return above has nothing
        // to hide.
        showLoadingDialog()
        launch(Dispatchers.IO) {
            val loginResult: AuthResult = authManager.authenticate(
                activity = reactApplicationContext.currentActivity,
                type = PatientCredentialsType.EmailCredentialsType(email, password))

            checkLoginResult(LoginType.EMAIL, loginResult, promise)
        }
    }

    private suspend fun checkLoginResult(type: LoginType, result: AuthResult, promise: Promise) {
        when(result) {
            is AuthResult.Success -> {
                // The promise is passed on unsettled, and the loading dialog stays up in this
                // branch.
                postLogin(type, result.loginResult, promise)
            }

            is AuthResult.Failure -> {
                result.logFailure()
                val message: String = when {
                    // Cancellation is checked first, so a cancelled result that also carries an
                    // exception yields "login_cancelled" and is not sent to `logError`.
                    result.isCancelled() -> "login_cancelled"
                    result.exception != null -> {
                        MainApplication.logError(TAG, result.exception)
                        when (type) {
                            LoginType.FACEBOOK -> "fb_sign_in_error"
                            LoginType.GOOGLE -> "google_sign_in_error"
                            LoginType.EMAIL -> "login_fail_error"
                        }
                    }

                    else -> "login_fail_error"
                }
                promise.resolveError(message)
                // The dialog is a UI call, but this coroutine runs on IO, so it switches to Main
                // after the promise is settled.
                withContext(Dispatchers.Main) {
                    hideLoadingDialog()
                }
            }
        }
    }

    @ReactMethod
    fun loginWithFacebookToken(promise: Promise) {
        showLoadingDialog()
        launch(Dispatchers.IO) {
            val loginResult: AuthResult = authManager.authenticate(
                activity = reactApplicationContext.currentActivity,
                type = PatientCredentialsType.FacebookCredentialsType)
            checkLoginResult(LoginType.FACEBOOK, loginResult, promise)
        }
    }

    @ReactMethod
    fun loginWithGoogle(promise: Promise) {
        showLoadingDialog()
        launch(Dispatchers.IO) {
            val loginResult: AuthResult = authManager.authenticate(
                activity = reactApplicationContext.currentActivity,
                type = PatientCredentialsType.GoogleCredentialsType)
            checkLoginResult(LoginType.GOOGLE, loginResult, promise)
        }
    }

    fun postLogin(loginType: LoginType, loginResult: LoginResult, promise: Promise) {
        postLoginAction.postLogin(loginType, loginResult, promise)
    }
}
