/*
 * Implements SettingsRepository on Android SharedPreferences kept in a preference file named
 * "migraine.pref". Reads go straight to the preferences. Writes go through a private Editor
 * wrapper whose methods return the wrapper itself, so calls can be chained. edit(commit, scope)
 * runs a scope on a fresh editor and then saves it. Doubles are stored as the raw bits of a long,
 * so getDouble and putDouble must be paired for any given key.
 */
package com.garbenor.service.migraine.impl.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.garbenor.android.common.PreferenceUtils
import com.garbenor.service.migraine.impl.settings.SettingsRepository.Editor
import java.util.Locale
import services.common.MeasurementSystem

class SharedPreferencesSettingsRepository(
        context: Context
) : SettingsRepository {

    private val preferences = PreferenceUtils.getSharedPreferences(context, "migraine.pref")

    /**
     * When no unit is stored yet, this saves IMPERIAL if the default locale's country is US
     * (ignoring case) and METRIC otherwise. An existing value is never overwritten, so a later
     * locale change has no effect.
     */
    init {
        val countryCode = Locale.getDefault().country
        val systemOfMeasurement =
                when {
                    countryCode.equals("us", true) -> MeasurementSystem.IMPERIAL
                    else -> MeasurementSystem.METRIC
                }

        if (!preferences.contains("UNIT_OF_MEASUREMENT")) {
            val editor = preferences.edit()
            editor.putString("UNIT_OF_MEASUREMENT", systemOfMeasurement.toString())
            // commit writes synchronously, so the stored unit is already present for any read made
            // right after construction.
            editor.commit()
        }
    }

    /**
     * With commit true, the save blocks until it is written, and its boolean result is discarded.
     * Otherwise apply queues the write in the background.
     */
    override fun edit(commit: Boolean, editScope: Editor.() -> Unit) {
        edit().apply {
            this.editScope()
            if (commit) commit() else apply()
        }
    }

    @SuppressLint("CommitPrefEdits")
    override fun edit(): Editor = SharedPreferencesSettingsEditor(preferences.edit())

    override fun contains(key: String): Boolean = preferences.contains(key)

    /**
     * A null map from the preferences is returned as an empty map.
     */
    override fun getAll(): Map<String, *> = preferences.all ?: emptyMap<String, Any>()

    override fun getBoolean(key: String, defValue: Boolean): Boolean =
            preferences.getBoolean(key, defValue)

    /**
     * The stored long is reinterpreted bit for bit. A value saved by putDouble(1.5) reads back as
     * 1.5. A plain putLong under the same key would be read as raw bits, not converted into a
     * number.
     */
    override fun getDouble(key: String, defValue: Double): Double {
        val value =
                java.lang.Double.longBitsToDouble(
                        preferences.getLong(
                                key,
                                java.lang.Double.doubleToRawLongBits(defValue)))
        return value
    }

    /**
     * The stored string, or "" when the key is missing, is passed to convertingAction, and
     * defValue is returned when the action yields null. putEnum is the counterpart here, since it
     * stores enum.name.
     */
    override fun <T : Enum<*>> getEnum(key: String, defValue: T, convertingAction: (target: String) -> T?): T =
            convertingAction.invoke(
                    preferences.getString(key, "") ?: "") ?: defValue

    override fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    override fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    override fun getString(key: String, defValue: String?): String? =
            preferences.getString(key, defValue)

    /**
     * A null map is treated as empty.
     */
    override fun isEmpty(): Boolean = preferences.all?.isEmpty() ?: true

    /**
     * Changes are buffered in the wrapped editor until apply or commit is called.
     */
    private class SharedPreferencesSettingsEditor(
            private val editor: SharedPreferences.Editor
    ) : SettingsRepository.Editor {

        override fun apply() {
            editor.apply()
        }

        override fun clear(): Editor {
            editor.clear()
            return this
        }

        override fun commit(): Boolean = editor.commit()


        override fun putBoolean(key: String, value: Boolean): Editor {
            editor.putBoolean(key, value)
            return this
        }

        override fun putDouble(key: String, value: Double): Editor {
            // The double is stored as a long holding its raw bits, and getDouble reverses this.
            editor.putLong(key, java.lang.Double.doubleToRawLongBits(value))
            return this
        }

        override fun putEnum(key: String, enum: Enum<*>): Editor {
            editor.putString(key, enum.name)
            return this
        }

        override fun putInt(key: String, value: Int): Editor {
            editor.putInt(key, value)
            return this
        }

        override fun putLong(key: String, value: Long): Editor {
            editor.putLong(key, value)
            return this
        }

        override fun putString(key: String, value: String?): Editor {
            editor.putString(key, value)
            return this
        }

        override fun remove(key: String): Editor {
            editor.remove(key)
            return this
        }

    }
}
