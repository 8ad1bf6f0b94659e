/*
 * Gives each subclass a SharedPreferences instance, fetched through PreferenceUtils under the name
 * that subclass supplies.
 */
package com.garbenor.android.common

import android.content.Context
import android.content.SharedPreferences

abstract class SharedPreferencesStore(context: Context) {
    protected val preferences: SharedPreferences = PreferenceUtils.getSharedPreferences(context, preferencesName)

    protected abstract val preferencesName: String
}
