/*
 * Keeps short, most-recent-first lists of doctors and states in SharedPreferences as Gson JSON,
 * one key per AutocompleteFieldType. Each save reloads its list, puts the new item first, trims to
 * five entries and writes back without blocking. Loads fall back to an empty list when data is
 * missing or unreadable.
 */
package com.garbenor.migraineapp.util.autocomplete

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import report.AdminArea
import report.Doctor

class AutocompleteStorage(private val preferences: SharedPreferences) {

    private fun keyFor(type: AutocompleteFieldType): String {
        // For example, DOCTOR maps to the key "autocomplete_DOCTOR".
        return "autocomplete_%s".format(type.name)
    }

    fun loadDoctors(): List<Doctor> {
        return try {
            val json = preferences.getString(keyFor(AutocompleteFieldType.DOCTOR), "[]") ?: "[]"
            val gson = Gson()
            // A null parse result makes !! throw inside the try, so it also becomes an empty list.
            gson.fromJson<List<Doctor>>(json, DoctorsReadType().type)!!
        } catch (_: Exception) {
            emptyList()
        }
    }

    fun loadStates(): List<AdminArea> {
        return try {
            val json = preferences.getString(keyFor(AutocompleteFieldType.STATE), "[]") ?: "[]"
            val gson = Gson()
            gson.fromJson<List<AdminArea>>(json, StatesReadType().type)!!
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * These TypeToken subclasses carry the generic list types Gson needs.
     */
    private class DoctorsReadType : TypeToken<List<Doctor>>()

    private class StatesReadType : TypeToken<List<AdminArea>>()

    private class DoctorsWriteType : TypeToken<List<Doctor>>()

    private class StatesWriteType : TypeToken<List<AdminArea>>()
    fun saveDoctor(doctor: Doctor) {
        val doctors = loadDoctors().toMutableList()
        /**
         * An equal entry returns early and is not moved to the front. An entry sharing only the id
         * is replaced. For example, adding a new doctor to five stored ones gives six, trimmed to
         * the newest five.
         */
        if (doctors.contains(doctor)) {
            return
        }
        doctors.removeIf { it.id == doctor.id }
        doctors.add(0, doctor)

        val maxItems = 5

        val trimmed = if (doctors.size > maxItems) {
            doctors.subList(0, maxItems)
        } else {
            doctors
        }

        val gson = Gson()
        val json = gson.toJson(trimmed, DoctorsWriteType().type)
        /**
         * commit = false applies the edit asynchronously.
         */
        preferences.edit(commit = false) {
            putString(keyFor(AutocompleteFieldType.DOCTOR), json)
        }
    }

    fun saveState(state: AdminArea) {
        val states = loadStates().toMutableList()
        // States are deduplicated only by equality; there is no id check.
        if (states.contains(state)) {
            return
        }
        states.add(0, state)
        val maxItems = 5

        val trimmed = if (states.size > maxItems) {
            states.subList(0, maxItems)
        } else {
            states
        }

        val gson = Gson()
        val json = gson.toJson(trimmed, StatesWriteType().type)
        preferences.edit(commit = false) {
            putString(keyFor(AutocompleteFieldType.STATE), json)
        }
    }

    companion object Factory
}
