/*
 * Bridges patient sign-up from React Native to the native auth layer and reports each outcome to
 * JavaScript by resolving a Promise with a string key. Every entry point shows a loading dialog,
 * waits for the remote config fetch to finish, then runs the sign-up call on the IO dispatcher and
 * passes the result to checkSignUpResult. On success that method stores login preferences, applies
 * new-user defaults and analytics, and resolves only after a data sync completes. On failure it
 * hides the dialog and maps the kind of error to a key. The module is its own coroutine scope, and
 * a SupervisorJob keeps one failed launch from cancelling the others.
 */
package com.garbenor.migraineapp.reactnative.module

import android.widget.Toast
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.android.common.analytics.AnalyticsTrackingType
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.NewUserDefaults
import com.garbenor.migraineapp.util.resolveError
import com.garbenor.migraineapp.util.RemoteConfigHelper
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.util.auth.MBAuthManager
import com.garbenor.migraineapp.util.auth.PatientCredentialsType
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.migraineapp.view.util.LoginType
import com.garbenor.service.inapppurchase.SubscriptionHandler
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sync.SyncManager
import services.common.DuplicateEntityException
import services.common.InvalidTokenException
import services.common.MeasurementSystem
import services.common.SyncFailedException
import analytics.Analytics
import analytics.EventKeys
import app.dialog.LoadingDialogHost
import app.resources.R
import toast.ToastUtils
import app.locale.LocaleUtils
import utils.EmailValidator
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ReactNative signup handler module
 */
class RNSignupHandler(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), CoroutineScope by CoroutineScope(
    SupervisorJob() + Dispatchers.Default
) {
    /**
     * Tag passed to MainApplication.logError when a sign-in error carries an exception.
     */
    private val TAG = "RNSignupHandler"

    /**
     * Resolved on first use, so the auth singleton is not touched when the module is constructed.
     */
    private val authManager by lazy { MBAuthManager.getInstance() }
    private val subscriptionHandler : SubscriptionHandler by lazy { SubscriptionHandlerProvider.subscriptionHandler }

    /**
     * Logs a one-time sign-up-from-campaign event from the referral keys kept in default shared
     * preferences, and returns quietly when there is no current activity.
     */
    private fun checkCampaignData() {
        val sharedPref = PreferenceUtils.getDefaultSharedPreferences(reactApplicationContext.currentActivity ?: return)
        // Only campaign_name is tested, so the adset and ad values can still be null and are sent
        // as null properties.
        if(sharedPref.contains("campaign_name")) {
            val campaign = sharedPref.getString("campaign_name", null)
            val adSet = sharedPref.getString("adset_name", null)
            val ad = sharedPref.getString("ad_name", null)

            // The keys are removed before the event is logged, so a later sign-up on the same
            // device finds nothing and does not log the campaign again.
            val editor = sharedPref.edit()
            editor.remove("campaign_name")
            editor.remove("adset_name")
            editor.remove("ad_name")
            editor.apply()
            val campaignReferralData: MutableMap<String, String?> = HashMap()
            campaignReferralData["campaign"] = campaign
            campaignReferralData["adset"] = adSet
            campaignReferralData["ad"] = ad

            Analytics.logEventWithProperties(EventKeys.userSignedUpFromCampaignKey, campaignReferralData)
        }
    }

    /**
     * Runs on the caller's dispatcher, which is IO for every entry point here, so it switches to
     * Main only for the dialog; each branch resolves the promise exactly once.
     */
    internal suspend fun checkSignUpResult(type: LoginType, signUpResult: MBAuthManager.SignUpResult, promise: Promise) {
        val currentActivity = reactApplicationContext.currentActivity

        when (signUpResult) {
            is MBAuthManager.SignUpResult.Success -> {
                val patient = signUpResult.patient
                // Without an activity, preferences and server config cannot be reached, so a
                // success result still ends with the generic error key.
                if (currentActivity != null) {
                    // Campaign attribution is checked only for email sign-ups.
                    if (type == LoginType.EMAIL) {
                        checkCampaignData()
                    }
                    preloadBrazeCards()

                    // Keeps the email and the LoginType name, for example "GOOGLE", as the
                    // previous login.
                    val editor = PreferenceUtils.getDefaultSharedPreferences(currentActivity).edit()
                    editor.putString("PREF_PREVIOUS_LOGIN_EMAIL", patient.email)
                    editor.putString("PREF_PREVIOUS_LOGIN_TYPE", type.name)
                    editor.apply()

                    NewUserDefaults.applyDefaults()
                    Analytics.updateUser(patient.toAnalyticsUser())
                    ServerConfigManager.fetchServerConfig(currentActivity, null)
                    Analytics.logEventWithProperties("sign_up_successful", null, AnalyticsTrackingType.BRAZE)

                    // The country check ignores case, so "us" matches too; every other country
                    // keeps its existing unit setting.
                    if (LocaleUtils.getCurrentLocaleCountry().equals("US", ignoreCase = true)) {
                        SettingsRepositoryFactory.instance.edit(true) {
                            putString("UNIT_OF_MEASUREMENT", MeasurementSystem.IMPERIAL.toString())
                        }
                    }

                    subscriptionHandler.refreshPremiumMembershipStatus()

                    // The callback is registered before startSync, so it is already in place when
                    // the sync finishes.
                    val syncManager = SyncManager
                    // Once the sync completes, hide the dialog and resolve with an empty error
                    syncManager.getSyncManager().sync {
                        // The callback is not assumed to run on a coroutine, so it launches in the
                        // module scope to hop to Main for the dialog before resolving.
                        launch {
                            withContext(Dispatchers.Main) {
                                hideLoadingDialog()
                            }
                            promise.resolveError("")
                        }
                    }
                    syncManager.getSyncManager().startSync()
                } else {
                    withContext(Dispatchers.Main) {
                        hideLoadingDialog()
                    }
                    promise.resolveError("msg_error_occurred")
                }
            }
            is MBAuthManager.SignUpResult.Failure -> {
                // Every failure path hides the dialog first, on Main because it touches the
                // activity's UI.
                withContext(Dispatchers.Main) {
                    hideLoadingDialog()
                }
                // A cancelled sign-up is reported separately so it is not counted as an error.
                if (signUpResult.isCancelled) {
                    promise.resolveError("signup_cancelled")
                } else {
                    // Sign-in errors reset the result, log any attached exception, and map the
                    // provider to its own key; email falls back to the generic key.
                    if (signUpResult.isSignInError) {
                        signUpResult.reset()
                        signUpResult.exception?.let { MainApplication.logError(TAG, it) }
                        when (type) {
                            LoginType.FACEBOOK -> {
                                promise.resolveError("fb_sign_in_error")
                            }
                            LoginType.GOOGLE -> {
                                promise.resolveError("google_sign_in_error")
                            }
                            LoginType.EMAIL -> {
                                promise.resolveError("msg_error_occurred")
                            }
                        }
                    } else {
                        val exception = signUpResult.exception
                        if (exception != null) {
                            // A duplicate entity means the account already exists, so the key
                            // tells the user that instead of a generic error.
                            if (exception is DuplicateEntityException) {
                                promise.resolveError("existing_account")
                            } else if (exception is SyncFailedException) {
                                promise.resolveError("sync_error")
                                reactApplicationContext.currentActivity?.let { currentActivity ->
                                    val eventName = String.format("signup-screen-%s-success-mb-sync-failed-error", type.name.lowercase())
                                    Analytics.sendEventToAnalytics(currentActivity, eventName)

                                    ToastUtils.getToastInstance(currentActivity, currentActivity.getString(R.string.msgSyncFailed), Toast.LENGTH_SHORT).show()
                                }
                            } else if (exception is InvalidTokenException) {
                                promise.resolveError("msg_error_occurred")
                                reactApplicationContext.currentActivity?.let { currentActivity ->
                                    val eventName = String.format("signup-screen-%s-success-mb-invalid-token-error", type.name.lowercase())
                                    Analytics.sendEventToAnalytics(currentActivity, eventName)
                                }
                            } else {
                                exception.message
                                // For any other exception, both social providers map to
                                // "signup_with_no_email" and email maps to the generic key.
                                when (type) {
                                    LoginType.FACEBOOK -> {
                                        promise.resolveError("signup_with_no_email")
                                    }
                                    LoginType.GOOGLE -> {
                                        promise.resolveError("signup_with_no_email")
                                    }
                                    LoginType.EMAIL -> {
                                        promise.resolveError("msg_error_occurred")
                                    }
                                }
                            }
                        } else {
                            // A failure that is neither cancelled nor a sign-in error and has no
                            // exception is reset and reported with the generic key.
                            signUpResult.reset()
                            promise.resolveError("msg_error_occurred")
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the current activity implements LoadingDialogHost, so it is safe to call
     * when no dialog is showing.
     */
    internal fun hideLoadingDialog() {
        val currentActivity = reactApplicationContext.currentActivity
        if (currentActivity is LoadingDialogHost) {
            currentActivity.hideLoadingDialog()
        }
    }

    /**
     * Asks Braze to refresh content cards right after sign-up so they are ready when first shown.
     */
    private fun preloadBrazeCards() {
        BrazeManager.instance.braze.requestContentCardsRefresh()
    }

    /**
     * Mirrors hideLoadingDialog: it is a no-op unless the current activity implements
     * LoadingDialogHost.
     */
    private fun showLoadingDialog() {
        val currentActivity = reactApplicationContext.currentActivity
        if (currentActivity is LoadingDialogHost) {
            currentActivity.showLoadingDialog()
        }
    }

    /**
     * The name JavaScript uses to reach this module.
     */
    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * Collects every failed rule instead of stopping at the first; for example, an invalid email
     * with password "1234" yields both keys.
     */
    private fun validateLoginData(
        email: String,
        password: String
    ): List<String> {
        val errors: MutableList<String> = ArrayList()
        if (!EmailValidator.isValidEmail(email)) {
            errors.add("text_email_invalid")
        }
        // The minimum is five characters, so "abcd" fails and "abcde" passes.
        if (password.length < 5) {
            errors.add("msg_invalid_password")
        }
        return errors
    }

    /**
     * Email sign-up entry point: it validates the input locally, then runs the shared asynchronous
     * flow.
     */
    @ReactMethod
    fun signup(email: String, password: String, promise: Promise) {
        val currentActivity = reactApplicationContext.currentActivity
        // Without an activity the flow cannot start, so the promise is resolved with the generic
        // key.
        if (currentActivity == null) {
            promise.resolveError("msg_error_occurred")
            return
        }
        Analytics.sendEventToAnalytics(currentActivity, "signup-screen-click-email-signup")
        val errors = validateLoginData(email, password)
        if (errors.isNotEmpty()) {
            // Several keys are joined with ";", for example
            // "text_email_invalid;msg_invalid_password", so the caller must split them.
            promise.resolveError(errors.joinToString(";"))
            Analytics.sendEventToAnalytics(currentActivity, "signup-screen-invalid-email-or-password")
            return
        }
        // The dialog is shown only after validation passes, so the early returns above leave
        // nothing to hide.
        showLoadingDialog()

        // The auth call waits for the remote config fetch callback, then runs on the IO dispatcher
        // in this module's scope.
        RemoteConfigHelper.fetchAndActivate {
            launch(Dispatchers.IO) {
                val result = authManager.signUp(currentActivity, PatientCredentialsType.EmailCredentialsType(email, password))
                checkSignUpResult(LoginType.EMAIL, result, promise)
            }
        }
    }

    /**
     * Facebook sign-up has no local validation; the current activity is passed as is at call time.
     */
    @ReactMethod
    fun signupWithFacebookToken(promise: Promise) {
        showLoadingDialog()

        RemoteConfigHelper.fetchAndActivate {
            launch(Dispatchers.IO) {
                val result = authManager.signUp(reactApplicationContext.currentActivity, PatientCredentialsType.FacebookCredentialsType)
                checkSignUpResult(LoginType.FACEBOOK, result, promise)
            }
        }
    }

    /**
     * Same flow as Facebook, with Google credentials and the Google error keys.
     */
    @ReactMethod
    fun signupWithGoogle(promise: Promise) {
        showLoadingDialog()

        RemoteConfigHelper.fetchAndActivate {
            launch(Dispatchers.IO) {
                val result = authManager.signUp(reactApplicationContext.currentActivity, PatientCredentialsType.GoogleCredentialsType)
                checkSignUpResult(LoginType.GOOGLE, result, promise)
            }
        }
    }

    companion object {
        /**
         * Must match the name the JavaScript side uses to look the module up.
         */
        const val MODULE_NAME = "NativeSignupHandler"
    }
}
