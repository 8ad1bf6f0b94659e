/*
 * Base for AppCompat screens that gives each screen a localized base context and hands listener
 * registration, visibility queries, activity launches and lifecycle events to one ActivityHostImpl
 * built with the activity itself. Each lifecycle override calls the framework method first and
 * then the matching delegate method. onResume also reports the concrete subclass's simple name to
 * Analytics and passes the activity to UnlockedReportsAlert, which decides whether a dialog
 * appears. All three launch helpers go through the delegate instead of calling startActivity
 * directly.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import analytics.Analytics;
import lifecycle.LifecycleListener;

import com.garbenor.migraineapp.util.LocalizedContextFactory;
import com.garbenor.migraineapp.util.lorrador.UnlockedReportsAlert;
import com.garbenor.migraineapp.view.util.ActivityHost;
import com.garbenor.migraineapp.view.util.ActivityHostImpl;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements ActivityHost {

    private final ActivityHostImpl lifecycleDelegate = new ActivityHostImpl(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes this activity's base context, so resources and configuration
        // it resolves come through LocalizedContextFactory's wrapper.
        super.attachBaseContext(LocalizedContextFactory.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the delegate acts on an activity that is already finishing.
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

    public void launchActivity(Intent intent) {
        // Routed through startActivity2, so this helper and the interface method share the
        // delegate's launch path.
        startActivity2(intent);
    }

    public void launchForResult(Intent intent, int requestCode) {
        lifecycleDelegate.startActivityWithResult(intent, requestCode);
    }

    public void launchWithBundle(Intent intent, Bundle bundle) {
        lifecycleDelegate.startActivityWithOptions(intent, bundle);
    }

    @Override
    public void startActivity2(Intent intent) {
        lifecycleDelegate.startActivity2(intent);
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
        // Uses getClass, so each subclass reports its own name, e.g. UserConsentActivity, and
        // never this abstract base.
        Analytics.sendScreenToAnalytics(this.getClass().getSimpleName());
        UnlockedReportsAlert.showReportUnlockedAlertDialogIfRequired(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleDelegate.startAnalyticsSession();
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
