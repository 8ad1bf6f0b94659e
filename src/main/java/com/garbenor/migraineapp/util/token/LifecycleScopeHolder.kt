/*
 * Ties a coroutine scope on the IO dispatcher to a lifecycle owner. The constructor registers the
 * holder as an observer. On destroy it unregisters itself and cancels the scope, which ends any
 * coroutines launched in it. The other lifecycle callbacks only pass through to the defaults.
 */
package com.garbenor.migraineapp.util.token

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

internal class LifecycleScopeHolder(lifecycleOwner: LifecycleOwner) : DefaultLifecycleObserver {
    val scope by lazy { CoroutineScope(Dispatchers.IO) }

    companion object {
    }

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        try {
            // Reading the lazy scope here creates it if it was never used, so it is then created
            // and cancelled at once.
            if (scope.isActive) scope.cancel()
        } catch (_: IllegalStateException) {
        }
    }
}
