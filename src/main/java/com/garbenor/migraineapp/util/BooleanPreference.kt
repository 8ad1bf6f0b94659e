/*
 * Property delegate that reads and writes one Boolean under a fixed key in the default shared
 * preferences, returning defaultValue when the key is absent.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import androidx.core.content.edit
import com.garbenor.android.common.PreferenceUtils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BooleanPreference(
    context: Context,
    private val key: String,
    private val defaultValue: Boolean = false,
    private val useCommit: Boolean = false
) : ReadWriteProperty<Any?, Boolean> {

    private val prefs by lazy { PreferenceUtils.getDefaultSharedPreferences(context) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        // Writes apply in the background unless useCommit is set, in which case commit blocks
        // until stored.
        prefs.edit(commit = useCommit) { putBoolean(key, value) }
    }
}
