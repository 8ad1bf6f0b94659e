/*
 * Keeps past location searches as one JSON list under a single key, read back by getPastSearches
 * and replaced whole by savePastSearches.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import com.fasterxml.jackson.core.type.TypeReference
import com.garbenor.android.common.SharedPreferencesStore
import logging.Logger
import utils.JsonUtils

class LocationSuggestionStorage(context: Context): SharedPreferencesStore(context) {
    override val preferencesName: String
        get() = "locationSuggestionPref"

    fun clearPastSearches() {
        val editor = preferences.edit()
        editor.remove(SUGGESTION_DATA)
        editor.apply()
    }

    fun getPastSearches(): MutableList<SuggestionItem> {
        // A missing or empty value gives an empty list; any parse failure is logged, the stored
        // value is removed and an empty list is returned.
        val json = preferences.getString(SUGGESTION_DATA, null)
        try {
            return if (json.isNullOrEmpty()) {
                ArrayList()
            } else {
                JsonUtils.readFromJson<MutableList<SuggestionItem>>(json, object : TypeReference<MutableList<SuggestionItem>?>() {})!!
            }
        } catch (e: Exception) {
            Logger.instance.e(e)
            // Clear possibly-corrupt past searches so that future calls will not crash
            clearPastSearches()
            return ArrayList()
        }
    }

    fun savePastSearches(places: List<SuggestionItem?>) {
        val editor = preferences.edit()
        // Overwrites rather than appends, so callers must pass the full list they want kept.
        editor.putString(SUGGESTION_DATA, JsonUtils.convertToJson(places))
        editor.apply()
    }

    companion object {
        private const val SUGGESTION_DATA = "pastSearches"
    }
}
