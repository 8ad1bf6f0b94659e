/*
 * Acts as the edit action that SyncKeyDelegate4 and SyncKeyDelegate5 pass to repository.edit,
 * writing one value into the Editor under the given name.
 */
package com.garbenor.service.sync

import com.garbenor.service.migraine.impl.settings.SettingsRepository
import kotlin.reflect.KClass

class SyncKeyEdit5<T>(private val named: String, private val value: T) : (SettingsRepository.Editor) -> Unit {

  // The stored value type is Long; the other branches belong to the generic key property.
  @Suppress("USELESS_CAST")
  override fun invoke(editor: SettingsRepository.Editor) {
    when(Long::class as KClass<*>) {
      // The when subject is always Long::class, so this branch always runs, and a value that is
      // not a Long fails the cast.
      Long::class -> editor.putLong(named, value as Long)
      Int::class -> editor.putInt(named, value as Int)
      String::class -> editor.putString(named, value as String)
      Boolean::class -> editor.putBoolean(named, value as Boolean)
      Double::class -> editor.putDouble(named, value as Double)
      else -> throw IllegalArgumentException("Not supported type of ${Long::class.simpleName}")
    }
  }
}
