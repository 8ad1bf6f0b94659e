/*
 * Tracks whether data collection is enabled and notifies listeners when that changes. The value
 * comes from device-protected SharedPreferences if a stored override exists, else from the app
 * manifest meta-data, else true. setDataCollectionEnabled writes or clears the override and then
 * calls updateEnabledState, which publishes a BusEvent carrying a b_2 only when the value actually
 * flips. All access to the flag is synchronized.
 */
package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.b_2;

import events.BusEvent;
import events.EventHandler;

public class DataCollectionStorage {

    /**
     * One key name is used both in the preferences file and in the manifest meta-data.
     */
    private static final String DATA_COLLECTION_PERSISTENCE_KEY = "firebase_data_collection_default_enabled";

    private final Context context;
    private final SharedPreferences preferences;
    private final EventHandler eventPublisher;
    private boolean dataCollectionEnabled;

    public DataCollectionStorage(Context context, String persistenceKey, EventHandler eventPublisher) {
        // Device-protected storage lets the preferences be read before the user unlocks the
        // device. Every later lookup, including the package manager call, goes through this
        // context.
        Context appContext = directBootSafe(context);
        this.context = appContext;
        // The file name includes persistenceKey, so instances built with different keys keep
        // separate overrides.
        this.preferences =
                appContext.getSharedPreferences(
                        "com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);

        this.eventPublisher = eventPublisher;
        // The initial value is read without publishing an event, so listeners hear only about
        // later changes.
        this.dataCollectionEnabled = readEnabledSetting();
    }

    private boolean readEnabledSetting() {
        if (preferences.contains(DATA_COLLECTION_PERSISTENCE_KEY)) {
            // If the value is stored in preferences, read it from there.
            return preferences.getBoolean(DATA_COLLECTION_PERSISTENCE_KEY, true);
        }
        // Otherwise read from the manifest and default to true if not present.
        return readManifestEnabledSetting();
    }

    /**
     * Returns true on every fallback path: no PackageManager, no ApplicationInfo, no meta-data
     * bundle, no key, or NameNotFoundException.
     */
    private boolean readManifestEnabledSetting() {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    BaseBundle bundle = ai.metaData;
                    if (bundle != null && bundle.containsKey(DATA_COLLECTION_PERSISTENCE_KEY)) {
                        return ai.metaData.getBoolean(DATA_COLLECTION_PERSISTENCE_KEY);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return true;
    }

    private static Context directBootSafe(Context context) {
        return ContextCompat.createDeviceProtectedStorageContext(context);
    }

    /**
     * Publishes only on a real change. Example: with the flag true, setting false sends one event
     * carrying false, and setting false again sends nothing.
     */
    private synchronized void updateEnabledState(boolean enabled) {
        if (dataCollectionEnabled != enabled) {
            dataCollectionEnabled = enabled;
            eventPublisher.onEvent(
                    new BusEvent(b_2.class, new b_2(enabled)));
        }
    }

    public synchronized boolean isDataCollectionEnabled() {
        return dataCollectionEnabled;
    }

    /**
     * null removes the stored override so the manifest value (or true) applies again. A non-null
     * value is persisted and then applied.
     */
    public synchronized void setDataCollectionEnabled(@Nullable Boolean dataCollectionEnabled) {
        if (dataCollectionEnabled == null) {
            // Remove the setting from persistence
            preferences.edit().remove(DATA_COLLECTION_PERSISTENCE_KEY).apply();
            updateEnabledState(readManifestEnabledSetting());
        } else {
            boolean enabled = Boolean.TRUE.equals(dataCollectionEnabled);
            preferences.edit().putBoolean(DATA_COLLECTION_PERSISTENCE_KEY, enabled).apply();
            updateEnabledState(enabled);
        }
    }
}
