package com.garbenor.migraineapp.reactnative;

import android.content.Intent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.garbenor.migraineapp.view.util.ActivityHost;
import com.garbenor.migraineapp.view.util.ActivityHostImpl;

import lifecycle.LifecycleListener;

/**
 * Base of the screens that host a React Native component (named by getMainComponentName). The
 * component gets its launch options from the "LaunchOptionsIntentName" extra, through
 * FabricActivityDelegate; visibility and screen starts go through ActivityHostImpl as in the other
 * base activities.
 */
public abstract class HLReactActivity extends ReactActivity implements ActivityHost {

    private final ActivityHostImpl lifecycleDelegate = new ActivityHostImpl(this);

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new FabricActivityDelegate(this, getMainComponentName());
    }

    @Override
    public void addListener(LifecycleListener listener) {
        lifecycleDelegate.addListener(listener);
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        lifecycleDelegate.removeListener(listener);
    }

    @Override
    public boolean isVisible() {
        return lifecycleDelegate.isVisible();
    }

    @Override
    public void startActivity2(Intent intent) {
        lifecycleDelegate.startActivity2(intent);
    }

    public void startIntentForResult(Intent intent, int requestCode) {
        lifecycleDelegate.startActivityWithResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.onHostShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDelegate.onHostHidden();
    }
}
