/*
 * Runs session-refresh jobs on a dedicated executor and reports each outcome as a RefreshResult.
 * scheduleRefresh wraps the error code that triggered the refresh and the request timestamp in a
 * RefreshTask. That task first screens out revoke codes and requests that are already covered by a
 * refresh. It may then ask the SessionManager callback for a new token, waiting on a timed lock,
 * and then fetches a new session key over LOGI when authenticated or through the API otherwise.
 * The token and lastRefreshedTs are shared by every task, and a successful key refresh stamps
 * lastRefreshedTs so that older requests return early.
 */
package com.sendbird.android.auth.network.session

import com.sendbird.android.auth.SendbirdAuthContext
import com.sendbird.android.auth.constant.Service
import com.sendbird.android.auth.internal.utils.ExecutorFactory
import com.sendbird.android.auth.internal.utils.Response
import com.sendbird.android.auth.internal.utils.Seconds
import com.sendbird.android.auth.internal.utils.TimeoutException
import com.sendbird.android.auth.internal.utils.TimeoutLock
import com.sendbird.android.auth.internal.utils.getAsStringList
import com.sendbird.android.auth.internal.utils.getStringOrNull
import com.sendbird.android.auth.internal.utils.shutdownAndAwait
import com.sendbird.android.auth.internal.utils.shutdownNowAndAwait
import com.sendbird.android.auth.internal.utils.submitIfEnabled
import com.sendbird.android.auth.network.commands.api.connection.RefreshSessionKeyRequest
import com.sendbird.android.auth.network.commands.ws.LoginCommand
import com.sendbird.android.auth.network.commands.ws.LoginResponse
import com.sendbird.android.auth.network.commands.ws.ReceiveCommand
import com.sendbird.android.exception.SendbirdConnectionRequiredException
import com.sendbird.android.exception.SendbirdException
import errors.ErrorCodes
import logging.AuthLogger
import listeners.SessionListener
import listeners.SessionManager

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicLong

internal class SessionRefresher(
    private val context: SendbirdAuthContext,
    private var sessionToken: String?,
    private val expiringSession: Boolean,
    private var callback: SessionManager?
) : Refresher {
    /**
     * Every RefreshTask runs on this executor; call() logs its queue size after each refresh.
     */
    private val executor = ExecutorFactory.createDispatcher("sr_stq")

    /**
     * Wall-clock milliseconds of the last successful key refresh, zero until the first one. A task
     * whose requestTs is smaller, for example 1000 against 1500, returns SessionKeyChanged(false)
     * without contacting the server.
     */
    private val lastRefreshedTs: AtomicLong = AtomicLong(0)

    /**
     * The callback is cleared in both branches, so a task that is still running sees null.
     * refreshByApi then throws 800502, the key-validity check fails, and no listener gets the
     * result. The paused flag selects shutdownNowAndAwait over shutdownAndAwait.
     */
    override fun setPaused(paused: Boolean) {
        AuthLogger.debug("destroy session refresher($paused)")
        callback = null
        executor.setPaused(paused)
        if (paused) {
            executor.shutdownNowAndAwait()
        } else {
            executor.shutdownAndAwait()
        }
    }

    /**
     * Synchronized so concurrent callers submit one at a time. requestTs should be the time the
     * failing request was made, because refreshSession compares it with lastRefreshedTs.
     */
    @Synchronized
    override fun scheduleRefresh(
        code: Int,
        requestTs: Long
    ): Future<RefreshResult> {
        AuthLogger.debug("submitRefreshTask. code: $code, requestTs: $requestTs")
        return executor.submitIfEnabled(RefreshTask(code, requestTs))
    }

    override fun toString(): String {
        // Only whether a token exists is printed, never the token itself.
        return "SessionRefresher(hasAuthToken=" + !sessionToken.isNullOrEmpty() + ", expiringSession=" + expiringSession +
            ", lastRefreshedTs=$lastRefreshedTs)"
    }

    /**
     * code is mutable because refreshSession rewrites it as the task progresses: 400302 selects a
     * token fetch, 400309 selects a key fetch, and markRefreshed sets it to 0 once done.
     */
    private inner class RefreshTask(private var code: Int, private val requestTs: Long) : Callable<RefreshResult> {

        @Throws(SendbirdException::class)
        private fun fetchNewToken(): String? {
            // Waits up to requestStats.refreshTokenTimeout. The listener below releases the lock
            // on either outcome, and the captured vars carry the result back to this thread.
            val lock = TimeoutLock("au-ft", Seconds(context.requestStats.refreshTokenTimeout))
            var tokenReceived = false
            var receivedToken: String? = null
            AuthLogger.debug("request for new token")
            // If the callback is null, no listener is installed, nothing releases the lock, and
            // the wait ends in a timeout that becomes error 800500.
            callback?.setSessionListener(object : SessionListener {
                override fun onTokenReceived(token: String?) {
                    tokenReceived = true
                    receivedToken = token
                    lock.release()
                }

                override fun onTokenFailed() {
                    // Leaving tokenReceived false makes the method throw 800500 once the wait
                    // ends.
                    tokenReceived = false
                    lock.release()
                }
            })
            try {
                AuthLogger.debug("waiting for new token")
                lock.await()
            } catch (e: TimeoutException) {
                throw SendbirdException("Timeout on getting new token.", 800500)
            } catch (e: Exception) {
                throw SendbirdException("Interrupted on getting new token.", 800502)
            } finally {
                lock.close()
            }
            AuthLogger.debug("fetch token success : $tokenReceived")
            AuthLogger.internalLog("token : ${if (receivedToken == null) "null" else "***"}")
            // A null token that was actually delivered passes this check and is returned as null.
            // refreshSession treats that as the app declining and returns SessionRevoked.
            if (!tokenReceived) {
                throw SendbirdException("Failed to get access token.", 800500)
            }
            return receivedToken
        }

        private fun isKeyExpired(): Boolean {
            return code == 400309
        }

        private fun isTokenExpired(): Boolean {
            return code == 400302
        }

        /**
         * Used after the retry loop to tell an exhausted loop apart from a completed refresh.
         */
        private fun needsRefresh(): Boolean {
            return isKeyExpired() || isTokenExpired()
        }

        /**
         * Attempts to refresh the current session by:
         * 1. Checking if the session has been revoked
         * 2. Verifying if an update has already occurred
         * 3. Fetching a new session token or guest key as needed
         * 4. Making up to 3 attempts to refresh a session key
         *
         * @return [RefreshResult] indicating the outcome:
         *  - [SessionKeyChanged]: Session successfully refreshed, or already refreshed
         *  - [SessionRevoked]: Session has been revoked
         *  - [SessionRefreshError]: An error occurred during refresh
         */

        private fun refreshSession(): RefreshResult {
            // Revoke codes return before any network call. 400300 and 400301 get their own
            // messages; every other revoke code is reported as a revoked token.
            if (ErrorCodes.isTokenRevokeError(code)) {
                AuthLogger.debug("Revoked error code. $code")
                return SessionRevoked(
                    SendbirdException(
                        when (code) {
                            400300 -> "User has been deactivated"
                            400301 -> "User is not found"
                            else -> "Session token has been revoked"
                        },
                        code
                    )
                )
            }
            // Strictly-less comparison: a request made at the same millisecond as the last refresh
            // is still processed.
            if (requestTs < lastRefreshedTs.get()) {
                AuthLogger.debug("already refreshed.")
                // already session refreshed
                return SessionKeyChanged(false)
            }
            // With no token there is nothing to fetch, so the task goes straight to the key
            // refresh by forcing code 400309.
            if (sessionToken.isNullOrEmpty()) {
                AuthLogger.debug("guest login.")
                code = 400309
            }
            var retryCount = 0
            var tokenRefreshed = false
            // Up to three passes. Trace: code 400302 fetches a token in pass 1, which switches
            // code to 400309; the key refresh then succeeds, and markRefreshed plus break yield
            // SessionKeyChanged(true). An exception that is neither an expiration nor a revoke
            // error is swallowed, and the next pass retries with the same code.
            while (retryCount < 3) {
                retryCount++
                AuthLogger.debug(
                    "retryCount : $retryCount, " +
                        " tokenExpired : ${isTokenExpired()}," +
                        " keyExpired : ${isKeyExpired()}"
                )
                // The token step runs before the key step in the same pass, so a freshly fetched
                // token is used right away by refreshSessionKey.
                if (isTokenExpired()) {
                    val newToken: String?
                    try {
                        newToken = fetchNewToken()
                    } catch (e: SendbirdException) {
                        AuthLogger.debug("fetch token exception: $e")
                        return SessionRefreshError(e)
                    }
                    if (newToken == null) {
                        AuthLogger.info("App declined to refresh the session")
                        return SessionRevoked(
                            SendbirdException(
                                "App declined to refresh the session",
                                800500
                            )
                        )
                    }
                    // The new token replaces the shared field, so later LOGI and API calls,
                    // including those of later tasks, send it.
                    sessionToken = newToken
                    code = 400309
                    tokenRefreshed = true
                    AuthLogger.info("token refresh done")
                }
                // Only code 400309 reaches the key fetch; any other code moves on to the next
                // pass.
                if (!isKeyExpired()) {
                    continue
                }
                val sessionKeyInfo: SessionKeyInfo?
                try {
                    sessionKeyInfo = refreshSessionKey()
                    AuthLogger.debug("refresh done: $sessionKeyInfo")
                    // A null callback counts as an invalid key. A refresher paused mid-refresh
                    // therefore ends here with 800502.
                    if (sessionKeyInfo == null || !(callback?.isSessionKeyValid(sessionKeyInfo) ?: false)) {
                        val message = "Session refreshed without exception, " +
                            "but failed to refresh with the new key. " +
                            "(Failed to get key or services are empty.)"
                        AuthLogger.debug(message)
                        return SessionRefreshError(
                            SendbirdException(
                                message,
                                800502
                            )
                        )
                    }
                    // Resets code to 0, so needsRefresh is false after the break.
                    markRefreshed()
                    break
                } catch (e: SendbirdException) {
                    AuthLogger.dev("refresh exception: $e")
                    // Adopting the server's expiration code lets the next pass take the matching
                    // step; for example, a token-expired reply triggers a token fetch. If a token
                    // was already fetched in this task and is still reported expired, the task
                    // fails instead of asking again.
                    if (ErrorCodes.isSessionExpirationError(e.code)) {
                        code = e.code
                        if (tokenRefreshed && isTokenExpired()) {
                            AuthLogger.debug("Invalid token passed on from SessionHandler.onSessionTokenRequired().")
                            return SessionRefreshError(
                                SendbirdException(
                                    "Invalid token passed on from SessionHandler.onSessionTokenRequired().",
                                    800502
                                )
                            )
                        }
                    } else if (ErrorCodes.isTokenRevokeError(e.code)) {
                        // A revoke error from either refresh path ends the task with the server's
                        // own exception.
                        AuthLogger.debug("Invalid token passed on from SessionHandler.onSessionTokenRequired().")
                        return SessionRevoked(e)
                    }
                }
            }
            // A break on pass 3 also leaves retryCount at 3, but code is 0 by then. needsRefresh
            // separates real exhaustion from success.
            if (retryCount >= 3 && needsRefresh()) {
                AuthLogger.debug("Max retry for updating session key has exceeded.")
                return SessionRefreshError(
                    SendbirdException(
                        "Max retry for updating session key has exceeded.",
                        800502
                    )
                )
            }
            return SessionKeyChanged(true)
        }

        /**
         * Refreshes the session key by calling the external API.
         *
         * This is a fallback mechanism used when:
         * 1. The WebSocket connection is not available
         * 2. LOGI refresh fails with non-session-related errors
         *
         * @return [SessionKeyInfo] containing the new session key and allowed services
         * @throws SendbirdConnectionRequiredException If currentUser is not set
         * @throws SendbirdException for any other error during the refresh process
         */
        @Throws(SendbirdException::class)
        private fun refreshByApi(): SessionKeyInfo? {
            try {
                AuthLogger.debug("refreshing by api")
                // A missing user aborts the API path before any request is built.
                val user = context.user
                    ?: throw SendbirdConnectionRequiredException("currentUser is not set when trying to refresh the session.")
                // The key list comes from the callback; a cleared callback is reported as a
                // destroyed refresher with 800502.
                val keys = callback?.getSessionKeys()
                    ?: throw SendbirdException("Session refresher has been destroyed.(user logged out)", 800502)
                val command = RefreshSessionKeyRequest(context.appId, sessionToken, keys, expiringSession, user.userId)

                when (val response = context.requestQueue.send(command)) {
                    is Response.Success -> {
                        AuthLogger.debug("refresh sessionKey by API succeeded")
                        val json = response.value.asJsonObject
                        // A reply without "key" returns null, which refreshSession turns into an
                        // 800502 error. Service values that Service.fromValue does not recognise
                        // are dropped.
                        val key = json.getStringOrNull("key") ?: return null
                        val services = json.getAsStringList("services", emptyList())
                        return SessionKeyInfo(key, services.mapNotNull { Service.fromValue(it) })
                    }
                    is Response.Failure -> {
                        AuthLogger.debug("refresh sessionKey by API failed : $response")
                        throw response.error
                    }
                }
            } catch (e: Exception) {
                // Exceptions that are not SendbirdException are wrapped with their message and
                // code 800502, so callers only have to catch SendbirdException.
                throw if (e is SendbirdException) e else SendbirdException(e.message, 800502)
            }
        }

        /**
         * Refreshes the session key using the LOGI command through WebSocket connection.
         *
         * This is the primary method for refreshing sessions when the WebSocket connection is active.
         * The process involves:
         * 1. Sending a LOGI command with the current session token
         * 2. Waiting for the server's response with a timeout
         * 3. Processing the login response to extract the new session key
         *
         * @return [SessionKeyInfo] containing the new session key and allowed services
         * @throws SendbirdException if the refresh fails or times out
         */
        @Throws(SendbirdException::class)
        private fun refreshByLogi(): SessionKeyInfo? {
            val logiCommand = LoginCommand(
                sessionToken,
                expiringSession
            )

            AuthLogger.debug("logiCommand : $logiCommand")
            var logiResponse: ReceiveCommand? = null

            // Waits up to requestStats.logiTimeout. The callback releases the lock on any
            // response, but only a success stores it. A failure response therefore leaves
            // logiResponse null and ends in the "Didn't receive" error.
            val lock = TimeoutLock("sr-rskbl", Seconds(context.requestStats.logiTimeout))
            context.requestQueue.send(true, logiCommand) { response ->
                if (response is Response.Success) {
                    logiResponse = response.value
                }
                lock.release()
            }
            try {
                lock.await()
            } catch (e: TimeoutException) {
                throw SendbirdException("Timed out on receiving new session key.", 800502)
            } catch (e: InterruptedException) {
                throw SendbirdException("Interrupted on receiving new session key.", 800502)
            } finally {
                lock.close()
            }

            AuthLogger.debug("logiResponse : $logiResponse")

            // The explicit casts are needed because logiResponse is a local var captured and
            // changed by the lambda, so Kotlin cannot smart-cast it.
            when (logiResponse) {
                is LoginResponse.LoginSuccess -> {
                    val session = (logiResponse as LoginResponse.LoginSuccess).session
                    // A success without a new key returns null, which the caller reports as an
                    // 800502 error.
                    val newKey = session.newKey ?: return null
                    return SessionKeyInfo(newKey, session.services.toList())
                }
                is LoginResponse.LoginFailure -> {
                    val error = (logiResponse as LoginResponse.LoginFailure).exception
                    AuthLogger.debug("received error in LOGI response. $error")
                    throw error
                }
                else -> {
                    throw SendbirdException("Didn't receive any response on session key.", 800502)
                }
            }
        }

        @Throws(SendbirdException::class)
        private fun refreshSessionKey(): SessionKeyInfo? {
            // First, try to refresh by LOGI if connected.
            val connected = context.isAuthenticated
            AuthLogger.debug("connected : $connected")

            // If refreshing by LOGI fails with an error, fall back to refreshing by API.
            if (connected) {
                return try {
                    refreshByLogi()
                } catch (e: SendbirdException) {
                    // Session-related errors are passed straight up so that refreshSession can
                    // switch steps or report revocation by their code. Other LOGI failures,
                    // timeouts included, fall back to the API.
                    if (ErrorCodes.isSessionRelatedError(e.code)) {
                        throw e
                    }
                    AuthLogger.debug("refreshed by LOGI exception : ${AuthLogger.desc(e)}")
                    refreshByApi()
                }
            } else {
                return refreshByApi()
            }
        }

        /**
         * Called only after a key has passed the callback's validity check.
         */
        private fun markRefreshed() {
            code = 0
            lastRefreshedTs.set(System.currentTimeMillis())
            AuthLogger.info("refreshed on : " + lastRefreshedTs.get())
        }

        /**
         * The result goes to the callback's key listener before it is returned through the Future.
         * This is skipped when setPaused has cleared the callback.
         */
        override fun call(): RefreshResult {
            AuthLogger.debug("update job start")
            val refreshResult = refreshSession()
            AuthLogger.debug("refresh session result: $refreshResult, queued count: ${executor.queueSize()}")
            callback?.setSessionKeyListener(refreshResult)
            return refreshResult
        }
    }
}
