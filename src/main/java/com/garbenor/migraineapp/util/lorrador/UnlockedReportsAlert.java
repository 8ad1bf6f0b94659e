package com.garbenor.migraineapp.util.lorrador;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.garbenor.migraineapp.R;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepository;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

/**
 * Tells the user once when more reports have been unlocked by their records. The unlock rules
 * are the record counts of LorraDorDataFactory (the trigger likelihood reports, which also need
 * trigger days, are not counted).
 */
public final class UnlockedReportsAlert {
    private static final String UNLOCKED_REPORTS_KEY = "unlockedReportsCount";
    /** Migraine records each report needs: medication dosage, start time, pain intensity,
     * menstruation, location, aura, triggers, symptoms, start positions, relief scale. */
    private static final int[] MIGRAINE_RECORDS_REQUIRED = {1, 3, 3, 3, 5, 5, 5, 5, 7, 10};
    private static final int SLEEP_RECORDS_REQUIRED = 3;

    private UnlockedReportsAlert() {}

    static int countUnlockedReports(long migraineCount, long sleepCount) {
        int unlocked = 0;
        for (int required : MIGRAINE_RECORDS_REQUIRED) {
            if (migraineCount >= required) unlocked++;
        }
        // Sleep report, and the summary, which either kind of record unlocks
        if (sleepCount >= SLEEP_RECORDS_REQUIRED) unlocked++;
        if (migraineCount >= 1 || sleepCount >= SLEEP_RECORDS_REQUIRED) unlocked++;
        return unlocked;
    }

    /**
     * Counts the records off the main thread. The first count is only stored, so the alert shows
     * only for reports unlocked after that.
     */
    public static void showReportUnlockedAlertDialogIfRequired(final Activity activity) {
        MigraineService.EXECUTOR.execute(() -> {
            MigraineService service = MigraineServiceFactory.getMigraineService();
            int unlocked = countUnlockedReports(service.countAllMigraines(), service.countConfirmedSleeps());
            SettingsRepository settings = SettingsRepositoryFactory.getInstance();
            boolean known = settings.contains(UNLOCKED_REPORTS_KEY);
            int previous = settings.getInt(UNLOCKED_REPORTS_KEY, 0);
            if (known && unlocked <= previous) {
                if (unlocked < previous) settings.edit().putInt(UNLOCKED_REPORTS_KEY, unlocked).apply();
                return;
            }
            settings.edit().putInt(UNLOCKED_REPORTS_KEY, unlocked).apply();
            if (!known) return;
            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.reports_unlocked_title)
                        .setMessage(R.string.reports_unlocked_message)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            });
        });
    }
}
