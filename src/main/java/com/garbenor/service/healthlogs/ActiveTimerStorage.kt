/*
 * Keeps a map from parent id to log id as one JSON string in the "timerPref" preferences. Each
 * public call reloads the whole map, changes it and writes it back, so nothing is held in memory
 * between calls.
 */
package com.garbenor.service.healthlogs

import android.content.Context
import com.garbenor.android.common.SharedPreferencesStore
import org.json.JSONObject

class ActiveTimerStorage(context: Context) : SharedPreferencesStore(context) {
    override val preferencesName: String
        get() = "timerPref"

    private fun loadTimers(): MutableMap<String, String> {
        val timersString = preferences.getString("activeTimers", null) ?: return mutableMapOf()
        return JSONObject(timersString).let { jsonObject ->
            jsonObject.keys().asSequence()
                .map { key -> key to jsonObject.getString(key) }
                .toMap().toMutableMap()
        }
    }

    private fun saveTimers(timers: Map<String, String>) {
        val jsonObject = JSONObject()
        timers.forEach { (key, value) ->
            jsonObject.put(key, value)
        }
        preferences.edit().apply {
            putString("activeTimers", jsonObject.toString())
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }

    fun putTimer(parentId: String, logId: String) {
        val timers: MutableMap<String, String> = loadTimers()
        // A parent holds at most one log id, so a new timer replaces the parent's earlier one.
        timers[parentId] = logId
        saveTimers(timers)
    }

    fun removeTimer(logId: String) {
        val timers = loadTimers()
        // The lookup is by value, and only the first matching entry is removed.
        val parentId = timers.entries.firstOrNull { it.value == logId }
        if (parentId != null) {
            timers.remove(parentId.key)
            saveTimers(timers)
        }
    }

    fun hasTimer(logId: String): Boolean = loadTimers().values.contains(logId)

    companion object
}
