/*
 * Lets a Boolean property read and write one key in the default SharedPreferences, which are
 * opened lazily on first access.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate for a {@link SharedPreferences} Boolean attribute
 */
class PreferenceManagerBooleanPropertyDelegate (
    context: Context,
    private val key: String,
    private val defaultValue: Boolean = false,
    private val commitOnWrite: Boolean = false
) : ReadWriteProperty<Any?, Boolean> {

    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        // The key comes from the constructor, not from the property name; an absent key returns
        // defaultValue.
        return prefs.getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean ) {
        // With commitOnWrite the change is written synchronously by commit(), otherwise it is
        // applied asynchronously.
        prefs.edit(commit = commitOnWrite) {
            putBoolean(key, value)
        }
    }

}
