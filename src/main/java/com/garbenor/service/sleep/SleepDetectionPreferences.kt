/*
 * Stores one long, the no-move start time, in the preferences file named by preferencesName; the
 * getter falls back to the caller's default.
 */
package com.garbenor.service.sleep

import android.content.Context
import com.garbenor.android.common.SharedPreferencesStore

class SleepDetectionPreferences(context: Context) : SharedPreferencesStore(context) {

    override val preferencesName: String get() {
        return "sleepDetectionPref"
    }

    fun getNoMoveStartTime(defaultValue: Long): Long {
        return preferences.getLong("noMoveStartTime", defaultValue)
    }

    fun setNoMoveStartTime(noMovementStartTime: Long) {
        val editor = preferences.edit()
        editor.putLong("noMoveStartTime", noMovementStartTime)
        // apply() writes in the background.
        editor.apply()
    }

    companion object

}
