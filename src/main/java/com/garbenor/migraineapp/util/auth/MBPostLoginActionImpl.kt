/*
 * Runs the follow-up to a login attempt made over the React Native bridge and settles that
 * attempt's promise. On success it updates analytics, stores the login email and type, starts
 * billing, launches Health Connect and Oura fetches gated by remote config, then starts a sync.
 * The sync callback fetches server config before resolving the promise and opening the home
 * screen. On invalid credentials it hides the loading dialog, resolves the promise with an error
 * key and logs a failure event.
 */
package com.garbenor.migraineapp.util.auth

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.ServerConfigManager
import com.garbenor.migraineapp.util.resolveError
import com.garbenor.migraineapp.util.extensions.hideKeyboard
import com.garbenor.migraineapp.util.extensions.safeLaunch
import com.garbenor.migraineapp.util.extensions.toAnalyticsUser
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.util.LoginType
import com.garbenor.service.healthconnect.HealthConnectDataSource
import com.garbenor.service.inapppurchase.SubscriptionHandler
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.oura.OuraRepository
import com.garbenor.service.sync.SyncManager
import analytics.Analytics
import app.dialog.LoadingDialogHost
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import services.common.LoginResult
import di.DependencyInjection

class MBPostLoginActionImpl constructor(
    private val reactApplicationContext: ReactApplicationContext
) : CoroutineScope {

    /**
     * Backing scope on the default dispatcher; the class exposes this context so the safeLaunch
     * calls in postLogin run in it.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Read from the React context on every access, so two reads can return different activities or
     * null.
     */
    private val currentActivity: Activity?
        get() = reactApplicationContext.currentActivity

    private val subscriptionHandler: SubscriptionHandler by lazy {
        SubscriptionHandlerProvider.subscriptionHandler
    }

    private val healthConnectService: HealthConnectDataSource by DependencyInjection.inject(
        HealthConnectDataSource::class.java
    )

    private val ouraRepository: OuraRepository by DependencyInjection.inject(
        OuraRepository::class.java
    )

    fun postLogin(
        loginType: LoginType,
        loginResult: LoginResult,
        promise: Promise
    ) {
        // A missing status is handled as invalid credentials, so only an explicit SUCCESS takes
        // the success path.
        when (loginResult.status ?: LoginResult.Status.INVALID_CREDENTIALS) {
            LoginResult.Status.SUCCESS -> {
                // Requires the service to already hold a user profile; a null profile throws here
                // before any later step runs.
                Analytics.updateUser(
                    MigraineServiceFactory.migraineService.userProfile!!.toAnalyticsUser()
                )

                val activity = currentActivity
                if (activity != null) {
                    activity.hideKeyboard()
                }

                val preferences =
                    PreferenceUtils.getDefaultSharedPreferences(MainApplication.appContext())
                val editor = preferences.edit()
                // Remembers the email and the login type's name for the next login; apply writes
                // them asynchronously.
                editor.putString("PREF_PREVIOUS_LOGIN_EMAIL", loginResult.user.email)
                editor.putString("PREF_PREVIOUS_LOGIN_TYPE", loginType.name)
                editor.apply()

                currentActivity?.let { current ->
                    subscriptionHandler.startBillingClient(current)
                    subscriptionHandler.refreshPremiumMembershipStatus()
                }

                BrazeManager.instance.clearCache()

                // Runs on the IO dispatcher without holding up the rest of this branch; the remote
                // config check happens inside the coroutine.
                safeLaunch(Dispatchers.IO) {
                    if (!RemoteConfig.isHealthConnectEnabled()) return@safeLaunch
                    healthConnectService.fetchPendingSync()
                }

                safeLaunch(Dispatchers.IO) {
                    if (!RemoteConfig.isOuraEnabled()) return@safeLaunch
                    ouraRepository.fetchConnectionStatus()
                }

                MigraineServiceFactory.migraineService.updateDeviceDetails()
                // Once sync finishes and server config is fetched, the promise is resolved and the
                // home screen opened. With no activity at that point, only the promise is resolved.
                SyncManager.instance.startSync {
                    // Re-reads the activity because it may have changed or gone away while the
                    // sync ran.
                    val current = currentActivity
                    if (current !== null) {
                        ServerConfigManager.fetchServerConfig(current) {
                            promise.resolveError("")
                            // The promise is resolved before navigation is posted, so the bridge
                            // caller hears back even if no activity exists when the posted block
                            // runs.
                            navigateToHome(loginResult)
                        }
                    } else {
                        promise.resolveError("")
                    }
                }
            }
            LoginResult.Status.INVALID_CREDENTIALS -> {
                val activity = currentActivity
                if (activity is LoadingDialogHost) {
                    activity.hideLoadingDialog()
                }
                // Picks both the promise error key and the analytics event: email logins get the
                // invalid-credentials key, token logins get the token key and also reset the auth
                // manager.
                val firebaseEventName =
                    if (loginType == LoginType.EMAIL) {
                        promise.resolveError("login_with_invalid_credentials_error")
                        "login-screen-login-failure-invalid-credentials"
                    } else {
                        promise.resolveError("login_with_token_invalid_credentials_error")
                        MBAuthManager.getInstance().reset()

                        // Inserts loginType's string form, so a type printing as GOOGLE yields
                        // login-screen-GOOGLE-success-mb-login-failure-non-existent-email.
                        String.format(
                            "login-screen-%s-success-mb-login-failure-non-existent-email",
                            loginType
                        )
                    }
                currentActivity?.let { currentActivity ->
                    Analytics.sendEventToAnalytics(currentActivity, firebaseEventName)
                }
            }
        }
    }

    /**
     * Posts to the main looper so the activity lookup and startActivity run on the main thread,
     * whatever thread the sync callback used.
     */
    private fun navigateToHome(result: LoginResult) {
        Handler(Looper.getMainLooper()).post {
            val activity = currentActivity
            if (activity != null) {
                val intent = MainScreenHelper.createStartIntent(activity, result.user.firstName)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }

}
