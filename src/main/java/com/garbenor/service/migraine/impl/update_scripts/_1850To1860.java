/*
 * Rewrites the sleep habit id setting from a long to a string, repeating the conversion
 * _1740To1800 performs, and changes no tables.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.support.ConnectionSource;

public class _1850To1860  implements UpdateScript {

    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._1850To1860";

    static final String SLEEP_HABIT_ID_KEY = "sleepHabit.id";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1850 to 1860";

    @Override
    public int getFromVersion() {
        return 1850;
    }

    public int getResultingVersion() {
        return 1860;
    }

    @Override
    public int getToVersion() {
        return 1859;
    }

    @Override
    public void update(ConnectionSource connectionSource) {
        // If the sleep habit ID is still stored as a long, store it as a string.
        SettingsRepository settingsRepository = SettingsRepositoryFactory.Companion.getInstance();
        try {
            // A ClassCastException from this read, as for a value not stored as a long, is caught
            // and nothing is written. A stored 0 or a missing key is also left alone, while a
            // nonzero value such as 7 is rewritten as "7" with apply.
            long sleepHabitId = settingsRepository.getLong(SLEEP_HABIT_ID_KEY, 0);
            if (sleepHabitId != 0) {
                settingsRepository.edit().putString(SLEEP_HABIT_ID_KEY, String.valueOf(sleepHabitId)).apply();
            }
        } catch (ClassCastException e) {
            // not stored as a long, nothing to convert
        }
    }
}
