/*
 * Keeps one SharedPreferences-backed SettingsRepository for the process, created on first access
 * from the application context.
 */
package com.garbenor.service.migraine.impl.settings

import com.garbenor.migraineapp.controller.MainApplication

class SettingsRepositoryFactory private constructor() {

    companion object {
        @JvmStatic
        val instance: SettingsRepository by lazy {
            SharedPreferencesSettingsRepository(MainApplication.context)
        }
    }
}
