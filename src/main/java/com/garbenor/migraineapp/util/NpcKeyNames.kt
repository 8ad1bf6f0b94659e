/*
 * Holds a two-level table, keyed first by class simple name and then by object name, which is read
 * once from the classpath resource npc_key_name.config when the lazy singleton is first created.
 * The file's lines are joined and then split into records on "---", and each record has the form
 * className;key;value. lookupName finds the value for the runtime simple class name of a
 * NamedPatientCustomizable and its name, or returns null.
 */
package com.garbenor.migraineapp.util

import com.garbenor.migraineapp.controller.MainApplication
import services.migraine.NamedPatientCustomizable
import java.io.BufferedReader
import java.io.InputStreamReader

class NpcKeyNames {


    /**
     * The outer key is a class simple name and the inner map goes from name to value; only
     * loadConfig fills it.
     */
    private val configByClass: MutableMap<String, MutableMap<String, String>>

    private fun loadConfig() {
        try {
            InputStreamReader(javaClass.classLoader.getResourceAsStream(configFileName)).use { isr ->
                configByClass.clear()

                val br = BufferedReader(isr)
                val buf = StringBuilder()
                // Lines are joined with no separator, so line breaks never separate records or
                // fields.
                var line: String? = br.readLine()
                while (line != null) {
                    buf.append(line)
                    line = br.readLine()
                }
                val config: String = buf.toString()

                // For example, "Foo;a;x---Foo;b;y" gives Foo -> {a=x, b=y}, and a repeated
                // className and key keeps the later value.
                val nameAssignments = config.split("---".toRegex())
                for (name in nameAssignments) {
                    val parts = name.split(";".toRegex())
                    val className = parts[0]
                    // A record with fewer than three fields throws here; the catch logs it, and
                    // the entries stored before it are kept.
                    val key = parts[1]
                    val value = parts[2]
                    if (!configByClass.containsKey(className)) {
                        configByClass[className] = HashMap<String, String>()
                    }
                    configByClass[className]!![key] = value
                }
            }
        } catch (e: Exception) {
            MainApplication.logException(TAG, e)
        }
    }

    fun lookupName(npc: NamedPatientCustomizable<*>?): String? {
        if (npc != null) {
            val className = npc.javaClass.simpleName
            if (configByClass.containsKey(className)) {
                return configByClass[className]!![npc.name]
            }
        }
        return null
    }

    /**
     * The map must be assigned before loadConfig runs, because loadConfig clears it and fills it.
     */
    init {
        configByClass = HashMap()
        loadConfig()
    }

    companion object {

        /**
         * The resource is read on the first access to instance.
         */
        val instance: NpcKeyNames by lazy { NpcKeyNames() }
        private val TAG: String = NpcKeyNames::class.java.name
        private val configFileName: String
            get() = "npc_key_name.config"
    }
}
