/*
 * Backs a property stored in SettingsRepository under a fixed key. Reads go through the repository
 * getters, and writes go through repository.edit with a SyncKeyEdit5 action. The when subject is
 * the constant Long::class, so reads always take the Long branch and call getLong.
 */
package com.garbenor.service.sync

import com.garbenor.service.migraine.impl.settings.SettingsRepository
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

class SyncKeyDelegate4<T : Any>(
    private val repository: SettingsRepository,
    private val key: String,
    private val defaultValue: T?,
) : ReadWriteProperty<Any, T> {

  // The stored value type is Long; the other branches belong to the generic key property.
  @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY", "USELESS_CAST")
  override fun getValue(thisRef: Any, property: KProperty<*>): T =
      when (Long::class as KClass<*>) {
        // A null or non-Long default becomes -1, so an unset key with no usable default reads back
        // as -1L.
        Long::class -> repository.getLong(key, (defaultValue as? Long) ?: -1) as T
        Int::class -> repository.getInt(key, (defaultValue as? Int) ?: -1) as T
        String::class -> repository.getString(key, (defaultValue as? String) ?: "") as T
        Boolean::class -> repository.getBoolean(key, (defaultValue as? Boolean) ?: false) as T
        Double::class -> repository.getDouble(key, 0.0) as T
        else ->
            defaultValue
                ?: throw IllegalStateException(
                    "Default value for key $key and type ${Long::class.simpleName} not specified! Or unsupported type!"
                )
      }

  override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
    // The SyncKeyEdit5 action writes the value with putLong under the same key that getValue
    // reads.
    repository.edit(true, SyncKeyEdit5(key, value))
  }
}
