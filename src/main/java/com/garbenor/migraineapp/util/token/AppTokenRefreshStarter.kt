/*
 * Starts a token refresh when the whole app returns to the foreground after being stopped, but
 * never at first start. It starts no new refresh while one is still in progress.
 */
package com.garbenor.migraineapp.util.token

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class AppTokenRefreshStarter : DefaultLifecycleObserver {
    private var shouldCheckToken = false
    private var isTokenRefreshingInProgress = false
    private val tokenRefresher by lazy { TokenRefresher(ProcessLifecycleOwner.get()) }

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        "onStart: isTokenRefreshingInProgress = $isTokenRefreshingInProgress, shouldCheckToken = $shouldCheckToken"
        when {
            // Coming back to the foreground while a refresh is still running drops the pending
            // check instead of starting a second refresh.
            isTokenRefreshingInProgress -> {
                shouldCheckToken = false
            }

            shouldCheckToken -> {
                shouldCheckToken = false
                isTokenRefreshingInProgress = true
                tokenRefresher.refreshTokenIfNeeded {
                    isTokenRefreshingInProgress = false
                }
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // Marks that the next onStart should check the token.
        shouldCheckToken = true
    }

    companion object
}
