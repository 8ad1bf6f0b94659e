/*
 * Resolves a React Native promise, rather than rejecting it, with a map whose "error" key holds
 * the given message.
 */
@file:JvmName("PromiseErrorHelper")

package com.garbenor.migraineapp.util

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableNativeMap

fun Promise.resolveError(error: String) {
    val resObject = WritableNativeMap().apply {
        putString("error", error)
    }
    resolve(resObject)
}
