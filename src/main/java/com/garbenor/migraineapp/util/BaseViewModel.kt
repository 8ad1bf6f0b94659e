/*
 * Gives view models a coroutine scope that runs launched work on the IO dispatcher inside the
 * lifecycle-bound viewModelScope, so jobs are cancelled when the view model is cleared. Uncaught
 * exceptions from these coroutines reach ViewModelExceptionHandler, which logs them through
 * MainApplication under the subclass name and then calls the onUnhandledException hook.
 */
package com.garbenor.migraineapp.util

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garbenor.migraineapp.controller.MainApplication
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class BaseViewModel() : ViewModel(), CoroutineScope {

    internal fun logException(exception: Throwable) {
        MainApplication.logException(this::class.java.simpleName, exception)
        onUnhandledException(exception)
    }

    /**
     * The default does nothing, and the exception has already been logged by the time subclasses
     * see it.
     */
    open fun onUnhandledException(exception: Throwable) {}

    override val coroutineContext: CoroutineContext
        get() = viewModelScope.coroutineContext + Dispatchers.IO + ViewModelExceptionHandler(this)

    class ViewModelExceptionHandler(private val viewModel: BaseViewModel) :
        CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            viewModel.logException(exception)
        }
    }
}
