/*
 * Base for the migraine screens. On top of the AppCompat-style delegation it adds a static
 * Map-to-Bundle helper, a class-based launch helper and empty SyncListener callbacks. It also
 * offers the unlocked-reports alert only while MigraineService reports no login requirement. As in
 * the other bases, each lifecycle override calls the framework first and then the shared
 * ActivityHostImpl, and finish hands the delegate its step after the activity is already
 * finishing.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;
import lifecycle.LifecycleListener;

import com.garbenor.migraineapp.util.LocalizedContextFactory;
import com.garbenor.migraineapp.util.SyncListener;
import com.garbenor.migraineapp.util.lorrador.UnlockedReportsAlert;
import com.garbenor.migraineapp.view.util.ActivityHost;
import com.garbenor.migraineapp.view.util.ActivityHostImpl;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.Map;

import services.common.LoginRequirement;

public abstract class BaseMigraineActivity extends AppCompatActivity implements ActivityHost, SyncListener {

    private final ActivityHostImpl lifecycleDelegate = new ActivityHostImpl(this);

    /**
     * Copies every entry as a String extra. An empty map gives an empty Bundle, and a null map
     * throws on entrySet.
     */
    public static Bundle bundleFromMap(Map<String, String> values) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> value : values.entrySet()) {
            bundle.putString(value.getKey(), value.getValue());
        }
        return bundle;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalizedContextFactory.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        lifecycleDelegate.applyExitAnimation();
    }

    @Override
    public void addListener(LifecycleListener listener) {
        lifecycleDelegate.addListener(listener);
    }

    @Override
    public boolean isVisible() {
        return lifecycleDelegate.isVisible();
    }

    public void launchActivityClass(Context context, Class activityClass) {
        // Passes the caller's context and the class to the delegate instead of building an Intent
        // here.
        lifecycleDelegate.launchActivity(context, activityClass);
    }

    public void launchActivity(Intent intent) {
        startActivity2(intent);
    }

    public void launchForResult(Intent intent, int requestCode) {
        lifecycleDelegate.startActivityWithResult(intent, requestCode);
    }

    @Override
    public void startActivity2(Intent intent) {
        lifecycleDelegate.startActivity2(intent);
    }

    /**
     * Left empty, together with onSyncFinished, so subclasses override only the sync callbacks
     * they need.
     */
    @Override
    public void onSyncStarted() {
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleDelegate.onHostHidden();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.onHostShown();
        Analytics.sendScreenToAnalytics(this.getClass().getSimpleName());

        var migraineService = MigraineServiceFactory.getMigraineService();
        // The alert is offered only when no login is required; for example, it is skipped while
        // the service asks for LOGIN_OR_SIGNUP.
        if (migraineService.currentLoginRequirement() == LoginRequirement.NONE) {
            UnlockedReportsAlert.showReportUnlockedAlertDialogIfRequired(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleDelegate.startAnalyticsSession();
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleDelegate.stopAnalyticsSession();
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        lifecycleDelegate.removeListener(listener);
    }
}
