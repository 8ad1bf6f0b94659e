/*
 * Refreshes the stored auth token once it is within one day of expiry, working in a coroutine on
 * the IO dispatcher inside the lifecycle-bound scope. refreshTokenIfNeeded returns early when a
 * login is required, the token is blank, or the expiry check passes; otherwise it calls
 * TokenServiceClient and stores the new token and expiry. Every path, failures included, invokes
 * the listener exactly once on the main dispatcher, which TokenRefreshObserver relies on to clear
 * its in-progress flag.
 */
package com.garbenor.migraineapp.util.token

import androidx.lifecycle.LifecycleOwner
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.extensions.fromUTCtoLocalTimeMillis
import com.garbenor.service.migraine.MigraineServiceFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import services.common.LoginRequirement
import services.migraine.rest.client.AuthTokenProvider
import services.migraine.rest.client.token.TokenServiceClient
import di.DependencyInjection

class TokenRefresher(lifecycleOwner: LifecycleOwner) {

    private val lifecycleScope = LifecycleScopeHolder(lifecycleOwner)
    private val migraineService by lazy { MigraineServiceFactory.migraineService }
    private val tokenServiceClient: TokenServiceClient by DependencyInjection.inject(TokenServiceClient::class.java)
    private val authTokenProvider: AuthTokenProvider by DependencyInjection.inject(AuthTokenProvider::class.java)


    /**
     * Declared as a fun interface so callers can pass a trailing lambda.
     */
    fun interface CompletionListener {
        fun onCompleted()
    }

    val scope: CoroutineScope
        get() = lifecycleScope.scope

    // CHECK FOR EXPIRE TOKEN
    // if expiry == -1: no need to refresh/revalidate anything
    // if expiry != -1
    // -> if time now is less than the expiry - 1 day OK
    // -> if now is bigger than expiry-1day: call the refresh token service with the current token.
    // ---> Update token & expiry obtained from the service

    fun refreshTokenIfNeeded(listener: CompletionListener) {
        scope.launch(Dispatchers.IO) {
            Logger.info("Checking started")
            if (migraineService.currentLoginRequirement() != LoginRequirement.NONE) {
                Logger.info("User not logged id. Nothing to refresh.")
                return@launch runOnMain { listener.onCompleted() }
            }
            Logger.info("User logged in")

            val authToken = authTokenProvider.getAuthToken()
            if (authToken.isNullOrBlank()) {
                Logger.info("Can't find token! Seems like user cleaned cache or data.")
                return@launch runOnMain { listener.onCompleted() }
            }
            Logger.info("Token found")

            val expiry = getTokenExpiryDate(authTokenProvider)
            // The date from getTokenExpiryDate is already one day early. For a local expiry at
            // 10:00 on day 2, a check at 09:00 on day 1 passes, and one at 11:00 on day 1
            // refreshes. The -1 test reads the raw stored value, so a non-expiring token skips the
            // refresh whatever the converted date is.
            if (Date().before(expiry) || isTokenNonExpiring(authTokenProvider)) {
                Logger.info("Token NOT EXPIRED. All good")
                return@launch runOnMain { listener.onCompleted() }
            }
            Logger.info("Token EXPIRED!")

            try {
                val tokenResponse = tokenServiceClient.refreshToken(authToken)
                // update token
                val newAuthToken = tokenResponse.authenticationToken
                val newExpiresAtMillis = tokenResponse.expiresAtMillis
                authTokenProvider.run {
                    // A null token from the service throws here and is caught below, so the old
                    // token and expiry stay stored and the listener still runs.
                    setAuthToken(newAuthToken!!)
                    updateAuthTokenExpirationTime(newExpiresAtMillis)
                }
                Logger.info("Token refreshing done!")
                runOnMain { listener.onCompleted() }
            } catch (ex: java.lang.Exception) {
                MainApplication.logException(this@TokenRefresher.javaClass.name, ex)
                Logger.error(ex, "Refresh token error occurred!")
                runOnMain { listener.onCompleted() }
            }
        }
    }

    // Returns the local expiry time minus 1 day; once this is before now,
    // the token needs to be refreshed
    private fun getTokenExpiryDate(authTokenProvider: AuthTokenProvider): Date {
        val tokenExpirationTimeUTC = authTokenProvider.getAuthTokenExpirationTime()
        val tokenExpirationTime = fromUTCtoLocalTimeMillis(tokenExpirationTimeUTC)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd, hh:mm:ss", Locale.getDefault())
        Logger.info("Token will expire in: ${dateFormat.format(Date(tokenExpirationTime))}")
        // Only positive times get the day subtracted. A zero or negative time lies in the past, so
        // the before check fails and only the -1 test can skip the refresh.
        return if (tokenExpirationTime > 0) Date(tokenExpirationTime - ONE_DAY_MILLIS)
        else Date(tokenExpirationTime)
    }

    private fun isTokenNonExpiring(authTokenProvider: AuthTokenProvider): Boolean {
        return authTokenProvider.getAuthTokenExpirationTime() == -1L
    }

    /**
     * Switches to the main dispatcher so listeners can touch UI state; the calling coroutine waits
     * until func returns.
     */
    private suspend fun runOnMain(func: () -> Unit) {
        withContext(Dispatchers.Main) {
            func()
        }
    }

    companion object {
        /**
         * 86,400,000 milliseconds, the margin before expiry at which a refresh starts.
         */
        private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
    }
}
