/*
 * Moves from 2300 to 2340 without schema statements of its own: it calls modifySyncableSyncState
 * for Medication, then stores true under NEED_RESCHEDULE_MEDICATION_REMINDER_PREF.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import services.migraine.Medication;

public class _2300To2340 implements UpdateScript {

    private static final String TAG = _2300To2340.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2300 to 2340";

    /**
     * Public settings key written as true on every run of this script; its stored key text is
     * "RescheduleMedicationReminder", not the constant's name.
     */
    public static final String NEED_RESCHEDULE_MEDICATION_REMINDER_PREF = "RescheduleMedicationReminder";

    @Override
    public int getFromVersion() {
        return 2300;
    }

    @Override
    public int getToVersion() {
        return 2339;
    }

    public int getResultingVersion() {
        return 2340;
    }

    @Override
    public void update(ConnectionSource connectionSource) throws SQLException {
        UpdateScriptUtil.modifySyncableSyncState(connectionSource, Medication.class);
        // The flag is set unconditionally and committed with apply after the database call
        // returns.
        SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
        editor.putBoolean(NEED_RESCHEDULE_MEDICATION_REMINDER_PREF, true);
        editor.apply();
    }
}
