/*
 * Looks up a key name for a named object by its runtime simple class name and its getName() value.
 * The lookup uses a two-level map filled once from the npc_key_name.config resource when the lazy
 * singleton is first used.
 */
package com.garbenor.migraineapp.util

import com.garbenor.migraineapp.controller.MainApplication
import services.migraine.NamedPatientCustomizable
import java.io.BufferedReader

class NpcKeyNameUtil private constructor() {

    private val keyNameMap: MutableMap<String, MutableMap<String, String>> =
        HashMap()

    init {
        loadConfig()
    }

    companion object {
        private val TAG: String = NpcKeyNameUtil::class.java.name

        val instance: NpcKeyNameUtil by lazy { NpcKeyNameUtil() }
    }

    fun getKeyName(namedPatientCustomizable: NamedPatientCustomizable<*>?): String? {
        if (namedPatientCustomizable == null) {
            return null
        }

        var className = namedPatientCustomizable.javaClass.simpleName
        // An unknown class or an unknown name yields null.
        var enumMetaMap = keyNameMap[className]
        var keynameVal = if (enumMetaMap!= null) {
            (enumMetaMap as MutableMap<String,String>)?.get(namedPatientCustomizable.getName())
        } else {
            null
        }
        return keynameVal
    }

    // Entries are separated by "---", each entry being "className;name;keyName"
    private fun loadConfig() {
        try {
            val `is` = NpcKeyNameUtil::class.java.classLoader.getResourceAsStream("npc_key_name.config")
            java.io.InputStreamReader(`is`).use { isr ->
                keyNameMap.clear()
                val reader = BufferedReader(isr)
                val sb = java.lang.StringBuilder()
                // Lines are joined with no separator, so only "---" splits entries and a line
                // break inside an entry simply joins text; for example "Foo;a;K1---Foo;b;K2"
                // yields {Foo: {a: K1, b: K2}}.
                while (true) {
                    val line = reader.readLine() ?: break
                    sb.append(line)
                }
                var content = sb.toString()
                val entries = content.split("---".toRegex())

                for (entry in entries) {
                    val fields = entry.split(";".toRegex())
                    val className = fields[0]
                    val name = fields[1]
                    val keyName = fields[2]
                    // A repeated className shares one inner map, and a repeated name overwrites
                    // the earlier key name.
                    if (!keyNameMap.containsKey(className)) {
                        keyNameMap[className] = HashMap()
                    }
                    val enumMetaMap = keyNameMap[className]!!
                    enumMetaMap[name] = keyName
                }
            }
        } catch (ex: java.lang.Exception) {
            MainApplication.w(TAG, ex)
        }
    }
}
