/*
 * Builds one shared Gson whose exclusion strategy drops values of type SendbirdAuthContext when
 * objects are converted to or from JSON, and leaves all other types as Gson normally handles them.
 */
package com.sendbird.android.auth

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal object GsonHolder {
    // Skips SendbirdAuthContext entirely when converting objects.
    val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            // Returning false keeps every field whatever its name or annotations, so only the
            // class check below removes anything.
            return false
        }
        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return clazz == SendbirdAuthContext::class.java
        }
    }).create()
}
