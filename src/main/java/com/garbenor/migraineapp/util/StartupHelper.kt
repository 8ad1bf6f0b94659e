package com.garbenor.migraineapp.util

import android.content.Context

/** What the app checks once at start: whether this version is still supported and the device clock. */
object StartupHelper {
    @JvmStatic
    fun start(context: Context, listener: CompletionListener?) {
        AppStatusHelper.validateAll(context)
        listener?.onComplete()
    }
}
