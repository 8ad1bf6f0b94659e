/*
 * Keeps per-patient copies of a fixed set of preference files. clearAllSharedPrefsFiles copies
 * each file into a backup named after the patient id, leaving out excluded keys, and then wipes
 * the original. restoreAllSharedPrefsFiles copies the backups back. Both methods skip backup and
 * restore for patient ids of zero or below, so a restore only finds data from an earlier clear
 * with the same positive id.
 */
package com.garbenor.migraineapp.util

import android.content.Context
import android.content.SharedPreferences
import com.garbenor.android.common.PreferenceUtils

object SharedPrefsBackup {
    private val prefFileNames = arrayOf(
        "NotificationServiceImpl",
        "migraine.pref",
        "sleepDetectionPref",
        "default.pref",
        "healthConnectPref",
        "ouraPref",
        "timerPref"
    )

    // Keys that are removed instead of copied
    private val excludedKeys = listOf(
        "GSM_REG_ID",
        "GSM_REGISTER_VERSION",
        "login.requirement",
        "login.authToken",
        "patientId",
        "lastSyncTime",
        "campaign_id",
    )

    private fun clearPrefs(preferences: SharedPreferences) {
        val editor = preferences.edit()
        editor.clear()
        // commit writes synchronously, so the wipe is finished before copyPrefs queues its
        // asynchronous apply on the same file.
        editor.commit()
    }

    private fun copyPrefs(fromPrefs: SharedPreferences?, toPrefs: SharedPreferences) {
        if (fromPrefs == null) {
            return
        }

        val toEditor = toPrefs.edit()
        val allEntries = fromPrefs.all
        for ((key, entryValue) in allEntries) {
            val value = entryValue!!
            // Removing the key, rather than skipping it, also deletes any copy already in the
            // target, so an excluded key never survives a copy.
            if (excludedKeys.contains(key)) {
                toEditor.remove(key)
                continue
            }

            when (value) {
                is String -> toEditor.putString(key, value)
                is Set<*> -> toEditor.putStringSet(
                    key,
                    value as Set<String?>
                )

                is Int -> toEditor.putInt(key, value)
                is Float -> toEditor.putFloat(key, value)
                is Long -> toEditor.putLong(key, value)
                is Boolean -> toEditor.putBoolean(key, value)
            }
        }
        toEditor.apply()
    }

    private fun backupPrefsName(patientId: Long, originalPrefName: String): String {
        // For example, patient 42 and migraine.pref give 42_migraine.pref.
        return "${patientId}_$originalPrefName";
    }

    @JvmStatic
    fun clearAllSharedPrefsFiles(context: Context, patientId: Long) {
        for (prefName in prefFileNames) {
            // default.pref is read through getDefaultSharedPreferences, while its backup still
            // uses a name such as 42_default.pref.
            val originalPrefs = if (prefName == "default.pref") {
                PreferenceUtils.getDefaultSharedPreferences(context)
            } else {
                PreferenceUtils.getSharedPreferences(context, prefName)
            }

            // With an id of zero or below, the originals are wiped and nothing is backed up.
            if (patientId > 0) {
                // The backup is emptied first, so keys left from an earlier backup that are no
                // longer in the original are not kept.
                clearPrefs(PreferenceUtils.getSharedPreferences(context, backupPrefsName(patientId, prefName)))
                copyPrefs(
                    originalPrefs,
                    PreferenceUtils.getSharedPreferences(
                        context,
                        backupPrefsName(patientId, prefName)
                    )
                )
            }
            clearPrefs(originalPrefs)
        }
    }

    @JvmStatic
    fun restoreAllSharedPrefsFiles(context: Context, patientId: Long) {
        if (patientId > 0) {
            for (prefName in prefFileNames) {
                val backupPrefs =
                    PreferenceUtils.getSharedPreferences(
                        context,
                        backupPrefsName(patientId, prefName)
                    )

                val originalPrefs = if (prefName == "default.pref") {
                    PreferenceUtils.getDefaultSharedPreferences(context)
                } else {
                    PreferenceUtils.getSharedPreferences(context, prefName)
                }

                // Restoring merges into the current file and leaves the backup in place, so keys
                // found only in the current file stay.
                copyPrefs(backupPrefs, originalPrefs)
            }
        }
    }
}
