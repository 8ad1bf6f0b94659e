/*
 * Decides the first screen at launch. initData runs checkLoginState on the IO dispatcher and turns
 * any exception into a toast followed by Finish. It then waits until at least 700 ms have passed
 * since it started. A null result opens sign-in. Otherwise it starts billing, refreshes premium
 * status, and lets routeByLoginRequirement post an OpenActivity with CheckBranchIO chained.
 * LauncherActivity observes the results through events.
 */
package com.garbenor.migraineapp.view.activity.launcher

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.resources.R
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.migraineapp.braze.BrazeManager
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ConsumableEvent
import com.garbenor.migraineapp.util.SharedPrefsBackup
import com.garbenor.migraineapp.util.extensions.postEvent
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.MigraineServiceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import services.common.ConnectionException
import services.common.LoginRequirement

class LauncherViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Lazy, so the factory is first read inside the IO coroutine.
     */
    private val migraineService by lazy {
        MigraineServiceFactory.migraineService
    }

    private val context by lazy {
        app.applicationContext
    }

    private val defaultPrefs by lazy { PreferenceUtils.getDefaultSharedPreferences(context) }

    /**
     * Only this class writes events; the activity gets the read-only view.
     */
    private val _events = MutableLiveData<ConsumableEvent<LauncherEvent>>()

    val events: LiveData<ConsumableEvent<LauncherEvent>>
        get() = _events

    /**
     * Both login requirements open sign-in with no intent. NONE opens home with NEW_TASK and
     * CLEAR_TASK so that it starts a fresh task. In every case CheckBranchIO runs after the screen
     * opens.
     */
    private suspend fun routeByLoginRequirement(loginRequirement: LoginRequirement) {
        when (loginRequirement) {
            LoginRequirement.LOGIN_OR_SIGNUP, LoginRequirement.LOGIN -> {
                _events.postEvent(
                    LauncherEvent.OpenActivity(
                        LauncherEvent.AvailableActivities.SingIn,
                        next = LauncherEvent.CheckBranchIO
                    )
                )
            }

            LoginRequirement.NONE -> {
                _events.postEvent(
                    LauncherEvent.OpenActivity(
                        LauncherEvent.AvailableActivities.HomeScreen,
                        Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK),
                        next = LauncherEvent.CheckBranchIO
                    )
                )
            }
        }
    }

    /**
     * Returns null when the requirement is neither LOGIN nor LOGIN_OR_SIGNUP but there is no user
     * profile. In that case it logs out and clears the shared preference files, and the Braze
     * reload and LOGOUT_RUNNING reset are skipped.
     */
    private suspend fun checkLoginState(): LoginRequirement? {
        val loginRequirement = migraineService.currentLoginRequirement()
        if (loginRequirement != LoginRequirement.LOGIN && loginRequirement != LoginRequirement.LOGIN_OR_SIGNUP) {
            if (migraineService.userProfile == null) {
                migraineService.logout(true)
                SharedPrefsBackup.clearAllSharedPrefsFiles(context, -1)
                return null
            }
        }
        BrazeManager.instance.logReloadEvent()

        // The key is written only if it already exists, and it is set to false rather than
        // removed.
        if (defaultPrefs.contains("LOGOUT_RUNNING")) {
            val editor = defaultPrefs.edit()
            editor.putBoolean("LOGOUT_RUNNING", false)
            editor.apply()
        }
        return loginRequirement
    }

    fun initData() {
        viewModelScope.launch(Dispatchers.IO) {
            // Taken before the login check, so the check's own time counts toward the minimum
            // display time.
            val existedTime: Long = System.currentTimeMillis()
            var loginRequirement: LoginRequirement?
            try {
                loginRequirement = checkLoginState()
            } catch (ex: Exception) {
                MainApplication.logError(LoginRequirement::class.java.name, ex)
                // Matches a ConnectionException thrown directly or wrapped once. Any deeper
                // nesting falls back to the generic message.
                if (ex is ConnectionException || ex.cause is ConnectionException) {
                    _events.postEvent(
                        LauncherEvent.ShowToast(
                            R.string.connectionErrorMessage,
                            next = LauncherEvent.Finish
                        )
                    )
                } else {
                    _events.postEvent(
                        LauncherEvent.ShowToast(
                            R.string.genericErrorMessage,
                            next = LauncherEvent.Finish
                        )
                    )
                }
                // Errors skip the display delay, so the toast appears at once and the launcher
                // then finishes.
                return@launch
            }
            // Keep the launcher on screen for at least 700 ms
            val exitTime = System.currentTimeMillis()
            val timeElapsed: Long = exitTime - existedTime
            // For example, a check that took 250 ms gives 450, so the coroutine waits 450 ms. A
            // check that took 900 ms gives -200, so there is no wait.
            val timeMin: Long = 700L - timeElapsed
            if (timeMin > 0) {
                delay(timeMin)
            }
            if (loginRequirement == null) {
                // Unlike routeByLoginRequirement, this route sets no flags and chains no
                // CheckBranchIO.
                _events.postEvent(
                    LauncherEvent.OpenActivity(LauncherEvent.AvailableActivities.SingIn)
                )
                return@launch
            }

            val subscriptionHandler = SubscriptionHandlerProvider.subscriptionHandler
            // Billing is started before routing, so it is underway when the next screen opens.
            subscriptionHandler.startBillingClient(context)
            SubscriptionHandlerProvider.subscriptionHandler.refreshPremiumMembershipStatus(null)
            routeByLoginRequirement(loginRequirement)
        }
    }

    companion object
}
