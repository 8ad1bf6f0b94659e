/*
 * Performs the 2500-to-2533 step on stored settings alone, without any database statement: it
 * decodes the stored login requirement and clears the GSM registration entries under the condition
 * given on update.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.support.ConnectionSource;

import services.common.LoginRequirement;

public class _2500To2533 implements UpdateScript {

    private static final String TAG = _2500To2533.class.getName();

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 2500 to 2533";

    @Override
    public int getFromVersion() {
        return 2500;
    }

    @Override
    public int getToVersion() {
        // Returns 2532, one below the resulting version 2533.
        return 2532;
    }

    public int getResultingVersion() {
        return 2533;
    }

    /**
     * When no login is required and a GSM registration id is stored, removes the stored
     * GSM registration id and registration version.
     */
    @Override
    public void update(ConnectionSource connectionSource) {
        SettingsRepository settingsWrapper = SettingsRepositoryFactory.Companion.getInstance();
        // A missing setting gives null, which never equals NONE and leaves the settings untouched;
        // a stored string that is not a LoginRequirement constant name makes valueOf throw
        // IllegalArgumentException.
        String storedRequirement = settingsWrapper.getString("login.requirement", null);
        LoginRequirement loginRequirement = storedRequirement == null ? null : LoginRequirement.valueOf(
                storedRequirement);

        if (loginRequirement == LoginRequirement.NONE && settingsWrapper.contains("GSM_REG_ID")) {
            // Both removals go through one editor and are committed together by a single apply.
            SettingsRepository.Editor settingsEditor = settingsWrapper.edit();
            settingsEditor.remove("GSM_REGISTER_VERSION");
            settingsEditor.remove("GSM_REG_ID");
            settingsEditor.apply();
        }
    }
}
