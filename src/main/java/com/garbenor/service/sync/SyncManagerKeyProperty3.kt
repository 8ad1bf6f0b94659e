/*
 * Maps a delegated property onto the settings entry named name. Reading goes through getLong on
 * the SettingsRepository, and writing goes through putLong inside an edit block opened with true.
 * The default supplied at construction is used on read only when it is a Long.
 */
package com.garbenor.service.sync

import com.garbenor.service.migraine.impl.settings.SettingsRepository
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds the repository, the settings key and a default of any type. A non-Long default, including
 * null, turns into -1L on read.
 */
class SyncManagerKeyProperty3(
    private val repository: SettingsRepository,
    private val name: String,
    private val defaultValue: Any?
): ReadWriteProperty<Any, Any> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Any {
        // Matching on the constant Long::class means a read takes the Long branch.
        return when(Long::class) {
            Long::class -> {
                // With defaultValue 10L the fallback is 10L. With defaultValue 10, an Int, the is
                // Long test fails and the fallback is -1L.
                repository.getLong(name, when (defaultValue) {
                    is Long -> defaultValue
                    else -> -1L
                })
            }
            Int::class -> {
                repository.getInt(name, when (defaultValue) {
                    is Int -> defaultValue
                    else -> -1
                }) as Long
            }
            String::class -> {
                repository.getString(name, when (defaultValue) {
                    is String -> defaultValue
                    else -> ""
                }) as Long
            }
            Boolean::class -> {
                repository.getBoolean(name, when (defaultValue) {
                    is Boolean -> defaultValue
                    else -> false
                }) as Long
            }
            Double::class -> {
                repository.getDouble(name, 0.0) as Long
            }
            else -> {
                // Unknown type!!!
                defaultValue ?: throw IllegalStateException("Default value for key $name and type ${Long::class.simpleName} not specified! Or unsupported type!")
            }
        }
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any) {
        repository.edit(true) {
            when(Long::class) {
                Long::class -> {
                    // value is cast to Long, so assigning an Int or a String throws
                    // ClassCastException and nothing is passed to putLong.
                    putLong(name, value as Long)
                }
                Int::class -> {
                    putInt(name, value as Int)
                }
                String::class -> {
                    putString(name, value as String)
                }
                Boolean::class -> {
                    putBoolean(name, value as Boolean)
                }
                Double::class -> {
                    putDouble(name, value as Double)
                }
                else -> {
                    throw IllegalArgumentException("Not supported type of ${Long::class.simpleName}")
                }
            }
        }
    }
}
