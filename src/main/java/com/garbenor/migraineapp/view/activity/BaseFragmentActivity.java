/*
 * Gives FragmentActivity screens the same localized base context and ActivityHostImpl forwarding
 * as the AppCompat base, so code that holds an ActivityHost can treat both kinds alike. Each
 * lifecycle override runs the framework method before the matching delegate call.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import lifecycle.LifecycleListener;

import com.garbenor.migraineapp.util.LocalizedContextFactory;
import com.garbenor.migraineapp.view.util.ActivityHost;
import com.garbenor.migraineapp.view.util.ActivityHostImpl;

/**
 * Same delegation as BaseAppCompatActivity but on FragmentActivity. Its only launch helper is
 * startActivity2, and onResume shows no unlocked-reports alert.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements ActivityHost {

    /**
     * Every forwarding method below uses this single instance, which is created together with the
     * activity and given the activity itself.
     */
    private final ActivityHostImpl lifecycleDelegate = new ActivityHostImpl(this);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalizedContextFactory.wrap(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, the same order as in the AppCompat base.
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

    @Override
    public void startActivity2(Intent intent) {
        lifecycleDelegate.startActivity2(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden is signalled after the framework's onPause, mirroring onResume, where shown
        // follows super.onResume.
        lifecycleDelegate.onHostHidden();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.onHostShown();
        Analytics.sendScreenToAnalytics(this.getClass().getSimpleName());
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
