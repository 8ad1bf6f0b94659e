/*
 * Persists the Oura connection flag and the granted scopes in the ouraPref shared preferences,
 * with the scopes stored as a JSON list through Gson. Each property reads or writes the
 * preferences directly, so neither value is cached in memory.
 */
package com.garbenor.service.oura

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbenor.android.common.SharedPreferencesStore
import java.lang.reflect.Type
import logging.Logger
import models.ConnectionScopes

class OuraStorage(
    context: Context,
) : SharedPreferencesStore(context) {

    private val gson: Gson by lazy { Gson() }
    /**
     * TypeToken keeps the element type List<ConnectionScopes>, which a plain class literal would
     * lose to erasure.
     */
    private val scopesType: Type by lazy { object : TypeToken<List<ConnectionScopes>>() {}.type }
    override val preferencesName: String
        get() = "ouraPref"

    var scopes: List<ConnectionScopes>
        get() {
            val json = preferences.getString(KEY_SCOPES, null)
            // A missing or empty entry, or JSON that fails to parse, yields an empty list rather
            // than an error.
            if (json.isNullOrEmpty()) return emptyList()
            return try {
                gson.fromJson<List<ConnectionScopes>>(json, scopesType).orEmpty()
            } catch (e: Exception) {
                Logger.instance.logException(e)
                emptyList()
            }
        }
        set(value) = preferences.edit { putString(KEY_SCOPES, gson.toJson(value)) }

    var isConnected: Boolean
        get() = preferences.getBoolean(KEY_IS_CONNECTED, false)
        set(value) = preferences.edit { putBoolean(KEY_IS_CONNECTED, value) }

    companion object {
        private const val KEY_SCOPES = "SCOPES"
        private const val KEY_IS_CONNECTED = "IS_CONNECTED"
    }
}
