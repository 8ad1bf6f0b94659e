/*
 * Resolves the promise with the suggestions array exactly as given, null included.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableArray

fun getItemSuggestions(promise: Promise, itemSuggestions: ReadableArray?) {
    promise.resolve(itemSuggestions)
}
