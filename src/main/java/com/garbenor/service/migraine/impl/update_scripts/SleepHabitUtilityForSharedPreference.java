/*
 * Reads and writes the user's sleep schedule and automatic sleep detection flag as five separate
 * values in one shared preferences file, opened in multi-process mode on each call. retrive builds
 * a SleepHabit from the stored values. When a value is missing it falls back to sleep at 22:00,
 * waking at 8:00 and detection on. store writes all five values and returns a validation result.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.LinkedHashMultimap;
import com.garbenor.migraineapp.controller.MainApplication;

import services.common.ValidatedEntity;
import services.sleep.SleepHabit;

public class SleepHabitUtilityForSharedPreference {

    private static final String SHARED_PREFS_NAME = "com.garbenor.migraineapp.sleep.SleepSetting";

    private static final String SHARED_PREF_ID_SLEEP_START_HOURS = "SHARED_PREF_ID_SLEEP_START_HOURS";
    private static final String SHARED_PREF_ID_SLEEP_START_MINUTES = "SHARED_PREF_ID_SLEEP_START_MINUTES";
    private static final String SHARED_PREF_ID_AWAKE_HOURS = "SHARED_PREF_ID_AWAKE_HOURS";
    private static final String SHARED_PREF_ID_AWAKE_MINUTES = "SHARED_PREF_ID_AWAKE_MINUTES";
    private static final String SHARED_PREF_ID_AUTOMATIC_SLEEP_DETECTION = "SHARED_PREF_ID_AUTOMATIC_SLEEP_DETECTION";

    public static SleepHabit retrive() {

        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);

        SleepHabit habit = new SleepHabit();
        // Defaults apply per key, so a partly written file yields a mix of stored and default
        // values.
        habit.setSleepHour(sp.getInt(SHARED_PREF_ID_SLEEP_START_HOURS, 22));
        habit.setSleepMinute(sp.getInt(SHARED_PREF_ID_SLEEP_START_MINUTES, 0));
        habit.setAwakeHour(sp.getInt(SHARED_PREF_ID_AWAKE_HOURS, 8));
        habit.setAwakeMinute(sp.getInt(SHARED_PREF_ID_AWAKE_MINUTES, 0));
        habit.setAutomaticSleepDetection(sp.getBoolean(SHARED_PREF_ID_AUTOMATIC_SLEEP_DETECTION, true));

        return habit;
    }

    public static ValidatedEntity<SleepHabit> store(SleepHabit habit) {
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor mEditor = sp.edit();

        mEditor.putInt(SHARED_PREF_ID_SLEEP_START_HOURS, habit.getSleepHour());
        mEditor.putInt(SHARED_PREF_ID_SLEEP_START_MINUTES, habit.getSleepMinute());
        mEditor.putInt(SHARED_PREF_ID_AWAKE_HOURS, habit.getAwakeHour());
        mEditor.putInt(SHARED_PREF_ID_AWAKE_MINUTES, habit.getAwakeMinute());
        mEditor.putBoolean(SHARED_PREF_ID_AUTOMATIC_SLEEP_DETECTION, habit.isAutomaticSleepDetection());

        // commit writes synchronously before returning; its boolean result does not affect what
        // store returns.
        mEditor.commit();

        // No validation runs here: every call returns an empty error multimap, and no entity is
        // set on the result.
        ValidatedEntity<SleepHabit> result = new ValidatedEntity<SleepHabit>();
        result.setAttributeErrors(LinkedHashMultimap.create());

        return result;
    }
}
