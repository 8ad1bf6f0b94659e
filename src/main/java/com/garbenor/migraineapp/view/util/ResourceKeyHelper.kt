package com.garbenor.migraineapp.view.util

import services.migraine.NamedPatientCustomizable

/**
 * The resource key of a built-in item is its key name (the key of its entry in the item names
 * bundle); an item the user named has none.
 */
object ResourceKeyHelper {

    @JvmStatic
    fun getResourceKey(item: NamedPatientCustomizable<*>): String? = item.keyName
}
