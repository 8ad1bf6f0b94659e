/*
 * Three flags, one per table (migraine, sleep and health), each stored in the settings repository
 * under its own key. Each property's getter and setter map it onto that one key. Being @JvmStatic,
 * Java callers reach them as static methods such as isMigraineEventTrimmed() and
 * setMigraineEventTrimmed(boolean).
 */
package com.garbenor.migraineapp.util

import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory

/**
 * Each flag reads as false until its setter has run once, and each access fetches the settings
 * repository afresh instead of holding it.
 */
object TrimFlags {

    /**
     * Renaming a key makes that flag read false again for users who had set it, because the getter
     * falls back to false for a missing key.
     */
    private const val IS_MIGRAINE_TABLE_TRIMMED: String = "is_migraine_table_trimmed"
    private const val IS_SLEEP_TABLE_TRIMMED: String = "is_sleep_table_trimmed"
    private const val IS_HEALTH_TABLE_TRIMMED: String = "is_health_table_trimmed"

    @JvmStatic
    var isMigraineEventTrimmed: Boolean
        get() = SettingsRepositoryFactory.instance.getBoolean(IS_MIGRAINE_TABLE_TRIMMED, false)
        set(value) {
            // Writes only this key, so the other two flags keep their stored values.
            SettingsRepositoryFactory.instance.edit {
                putBoolean(IS_MIGRAINE_TABLE_TRIMMED, value)
            }
        }

    @JvmStatic
    var isSleepEventTrimmed: Boolean
        get() = SettingsRepositoryFactory.instance.getBoolean(IS_SLEEP_TABLE_TRIMMED, false)
        set(value) {
            SettingsRepositoryFactory.instance.edit {
                putBoolean(IS_SLEEP_TABLE_TRIMMED, value)
            }
        }

    @JvmStatic
    var isHealthEventTrimmed: Boolean
        get() = SettingsRepositoryFactory.instance.getBoolean(IS_HEALTH_TABLE_TRIMMED, false)
        set(value) {
            SettingsRepositoryFactory.instance.edit {
                putBoolean(IS_HEALTH_TABLE_TRIMMED, value)
            }
        }
}
