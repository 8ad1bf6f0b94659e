/*
 * Ties a coroutine scope on the IO dispatcher to a lifecycle owner. The observer registers itself
 * on creation and, when the owner is destroyed, unregisters and cancels the scope.
 */
package com.garbenor.migraineapp.util.token

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

class LifecycleRefresherScope(lifecycleOwner: LifecycleOwner) : DefaultLifecycleObserver {
    /**
     * The scope is created on first access, and coroutines launched in it are cancelled when the
     * owner is destroyed.
     */
    val refresherScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.IO) }

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        // Cancel any coroutines still running in the scope
        if (refresherScope.isActive) {
            try {
                refresherScope.cancel()
            } catch (e: IllegalStateException) {
            }
        }
    }

    companion object
}
