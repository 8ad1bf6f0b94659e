/*
 * Decides during the 1700 to 1740 upgrade whether a full resync is needed, without touching the
 * schema. It takes the largest id across all sequences in SequenceGenerator. If that is 0, it
 * resets lastSyncTime to 0 and sets PREF_SYNC_PATIENT_NEEDED in settings.
 */
package com.garbenor.service.migraine.impl.update_scripts;

import com.garbenor.android.common.UpdateScript;
import com.garbenor.service.migraine.impl.SequenceGenerator;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.j256.ormlite.support.ConnectionSource;

public class _1700To1740 implements UpdateScript {

    private static final String TAG = "com.garbenor.service.migraine.impl.update_scripts._1700To1740";

    private static final String LOG_MESSAGE_UPGRADE = "onUpgrade From Version 1700 to 1740";

    public int getFromVersion() {
        return 1700;
    }

    public int getResultingVersion() {
        return 1740;
    }

    @Override
    public int getToVersion() {
        return 1739;
    }

    @Override
    public void update(ConnectionSource connectionSource){
        long lastUsedId = 0;
        // If no sequence has generated an ID yet, force a full sync.
        for (Long id : SequenceGenerator.getInstance().getAll().values()) {
            // Because the maximum starts at 0, an empty map or only zero or negative ids leave
            // lastUsedId at 0 and trigger the resync. Any positive id skips it.
            lastUsedId = Math.max(lastUsedId, id);
        }
        if(lastUsedId == 0){
            SettingsRepository.Editor editor = SettingsRepositoryFactory.Companion.getInstance().edit();
            editor.putLong("lastSyncTime", 0);
            editor.putBoolean("PREF_SYNC_PATIENT_NEEDED", true);
            editor.apply();
        }
    }
}
