/*
 * Fetches the user configuration from the migraine service on a background task, then stores it as
 * JSON under USER_CONFIG in the settings repository. Readers parse that stored JSON on every call,
 * so values reflect the last successful fetch.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import org.json.JSONObject
import utils.JsonUtils2

object ServerConfigManager {
    /**
     * Kept only in memory and starting at 0, so the first home fetch after process start always
     * runs.
     */
    private var lastFetchTimeMillis: Long = 0

    private fun saveServerConfig(userConfig: Map<*, *>) {
        SettingsRepositoryFactory.instance.edit()
            .putString("USER_CONFIG", JsonUtils2.convertToJson(userConfig))
            .apply()
    }

    @JvmStatic
    fun fetchServerConfig(context: Context, listener: CompletionListener? = null) {
        object : ProgressDialogTask<Void, Map<*, *>?>(context) {
            override fun doInBackground2(vararg params: Void): Map<*, *>? {
                return MigraineServiceFactory.migraineService.config
            }

            private fun handleResult(userConfig: Map<*, *>?) {
                userConfig?.let {
                    saveServerConfig(it)
                }
                // The listener is called even when the service returns null, and in that case the
                // stored config is left unchanged.
                listener?.onComplete()
            }

            override fun onError(ex: Exception) {
                // Errors also complete the listener, so callers are not left waiting, and the
                // previously saved config stays in place.
                listener?.onComplete()
            }

            override fun onSuccess(result: Map<*, *>?) {
                handleResult(result)
            }
        }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    @JvmStatic
    fun fetchServerConfigFromHome(context: Context, listener: CompletionListener? = null) {
        // Example: a fetch at t blocks calls until t+60s, so a call at t+30s returns without
        // fetching and without calling the listener.
        if (System.currentTimeMillis() - lastFetchTimeMillis < 60_000) return
        // The timestamp is set before fetching, so a failed fetch still blocks retries for 60
        // seconds.
        lastFetchTimeMillis = System.currentTimeMillis()
        fetchServerConfig(context, listener)
    }

    @JvmStatic
    fun getBoolean(key: String): Boolean {
        val value = getString(key)
        // A missing key gives false, and only the string "true" in any letter case gives true.
        return value?.toBoolean() ?: false
    }

    @JvmStatic
    fun getString(key: String): String? {
        // With nothing stored, the default "{}" parses to an empty object, so every key reads as
        // null.
        val userConfig = JSONObject(
            SettingsRepositoryFactory.instance.getString("USER_CONFIG", "{}")
        )
        return if (userConfig.has(key)) {
            userConfig.get(key) as String
        } else {
            null
        }
    }
}
