/*
 * Builds property delegates that keep one value in a SettingsRepository under a fixed key. The
 * reified type T decides which typed getter and putter run. For example, a delegated Long property
 * reads with getLong and writes with putLong under the same name. Only Long, Int, String, Boolean
 * and Double are read from and written to storage.
 */
package com.garbenor.service.migraine.impl.settings

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

inline fun <reified T : Any> SettingsRepository.keyProperty(
        named: String,
        defaultValue: T? = null
) = object : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        when (T::class) {
            // If no default was given, or it has another type, the fallback is -1 for Long and
            // Int, "" for String, false for Boolean and 0.0 for Double. For example,
            // keyProperty<Int>("x") with nothing stored reads as -1.
            Long::class -> @Suppress("UNCHECKED_CAST") return getLong(named, defaultValue as? Long ?: -1) as T
            Int::class -> @Suppress("UNCHECKED_CAST") return getInt(named, defaultValue as? Int ?: -1) as T
            String::class -> @Suppress("UNCHECKED_CAST") return getString(named, defaultValue as? String ?: "") as T
            Boolean::class -> @Suppress("UNCHECKED_CAST") return getBoolean(named, defaultValue as? Boolean
                    ?: false) as T
            Double::class -> @Suppress("UNCHECKED_CAST") return getDouble(named, defaultValue as? Double ?: 0.0) as T
            else -> {
                // For any other type, storage is never read. The given default is returned, and if
                // there is none an exception is thrown.
                return defaultValue
                        ?: throw IllegalStateException("Default value for key $named " +
                        "and type ${T::class.simpleName} not specified! Or unsupported type!")
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // Every write is committed synchronously. With the repository shown here, an unsupported
        // type throws inside the scope before commit runs, so nothing is saved.
        edit(commit = true) {
            when (T::class) {
                Long::class -> putLong(named, value as Long)
                Int::class -> putInt(named, value as Int)
                String::class -> putString(named, value as String)
                Boolean::class -> putBoolean(named, value as Boolean)
                Double::class -> putDouble(named, value as Double)
                else -> throw IllegalArgumentException("Not supported type of ${T::class.simpleName}")
            }
        }
    }
}
