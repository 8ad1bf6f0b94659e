/*
 * Registers itself with the process lifecycle when created and runs a token refresh check when the
 * app starts again after a stop. The two flags allow at most one refresh at a time: a start during
 * a refresh only clears stopped.
 */
package com.garbenor.migraineapp.util.token

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

class TokenRefreshObserver : DefaultLifecycleObserver {

    private var stopped: Boolean = false
    private var refreshInProgress: Boolean = false

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private val tokenRefresher: TokenRefresher by lazy { TokenRefresher(ProcessLifecycleOwner.get()) }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        // A start during a refresh skips a second check; the flag resets in the completion
        // callback.
        if (refreshInProgress) {
            stopped = false
            return
        }
        if (stopped) {
            stopped = false
            refreshInProgress = true
            tokenRefresher.refreshTokenIfNeeded {
                refreshInProgress = false
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        stopped = true
    }

    companion object
}
