package com.garbenor.migraineapp.util.autocomplete

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import model.Doctor
import model.State

/**
 * Manages the storing and retrieve of recently selected Doctor and State typeaheads.
 */
class LocalAutocompleteManager(private val preferences: SharedPreferences) {

    /**
     * The !! turns a null parse result into an exception, which the catch maps to an empty list. A
     * missing key parses LIST_DEFAULT, so the result is also empty.
     */
    fun getDoctors(): List<Doctor> = try {
        Gson().fromJson<List<Doctor>>(
            preferences.getString(preferenceKey(AutocompleteFieldType.DOCTOR), LIST_DEFAULT) ?: LIST_DEFAULT,
            object : TypeToken<List<Doctor>>() {}.type)!!
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * This follows the same rules as getDoctors. Any read or parse failure yields an empty list
     * rather than an exception.
     */
    fun getStates(): List<State> = try {
        Gson().fromJson<List<State>>(
            preferences.getString(preferenceKey(AutocompleteFieldType.STATE), LIST_DEFAULT) ?: LIST_DEFAULT,
            object : TypeToken<List<State>>() {}.type)!!
    } catch (e: Exception) {
        emptyList()
    }

    fun storePreviouslySelectedValueForTheDoctor(doctor: Doctor) {
        val doctors = getDoctors().toMutableList()
        // If exactly the same doctor is already stored, return
        if (doctors.contains(doctor)) {
            return
        }
        // Remove an already stored doctor with the same name
        doctors.removeIf { it.name == doctor.name }
        // Add first in the list
        doctors.add(0, doctor)
        // Make sure it's no larger than 5 entries
        val doctorList = if (doctors.size > 5) doctors.subList(0, 5) else doctors
        // Replace in preferences
        val json = Gson().toJson(doctorList, object : TypeToken<List<Doctor>>() {}.type)
        with (preferences.edit()) {
            putString(preferenceKey(AutocompleteFieldType.DOCTOR), json)
            apply()
        }
    }

    fun storeState(state: State) {
        val states = getStates().toMutableList()
        // If state is already stored, return
        if (states.contains(state)) {
            return
        }
        // Add first in the list
        states.add(0, state)
        // Make sure it's no larger than 5 entries
        val stateList = if (states.size > 5) states.subList(0, 5) else states
        // Store in preferences
        val json = Gson().toJson(stateList, object : TypeToken<List<State>>() {}.type)
        with (preferences.edit()) {
            putString(preferenceKey(AutocompleteFieldType.STATE), json)
            apply()
        }
    }

    /**
     * For example, DOCTOR gives the key "autocomplete_DOCTOR".
     */
    private fun preferenceKey(type: AutocompleteFieldType) =
        String.format(AUTOCOMPLETE_STATE_KEY_PREFIX, type.name)

    companion object {
        const val LIST_DEFAULT = "[]"
        const val AUTOCOMPLETE_STATE_KEY_PREFIX = "autocomplete_%s"
    }
}
