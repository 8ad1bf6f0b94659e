/*
 * Wraps one Activity and does its lifecycle chores on demand: the hosting activity calls
 * onHostShown and onHostHidden, which flip the visible flag and tell each registered listener. It
 * offers the listener, visibility and startActivity2 methods that ActivityHost declares, plus
 * start helpers, the exit transition and analytics session start and stop events sent through
 * MainApplication.
 */
package com.garbenor.migraineapp.view.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.constants.Constants.PinpointSessionEventType;
import com.garbenor.migraineapp.controller.MainApplication;

import java.util.concurrent.CopyOnWriteArrayList;

import lifecycle.LifecycleListener;

/**
 * The lifecycle work the base activities hand over: visibility between onResume and onPause,
 * listeners told about it, screen starts, the exit animation and the analytics session.
 */
public class ActivityHostImpl {

    private final Activity activity;
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during a
     * notification; addIfAbsent keeps each listener once, so it is told once per change.
     */
    private final CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private boolean visible;

    public ActivityHostImpl(Activity activity) {
        this.activity = activity;
    }

    public void addListener(LifecycleListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The flag is set before listeners run, so a listener calling isVisible sees the new value.
     */
    public void onHostShown() {
        visible = true;
        for (LifecycleListener listener : listeners) {
            listener.onHostShown();
        }
    }

    public void onHostHidden() {
        visible = false;
        for (LifecycleListener listener : listeners) {
            listener.onHostHidden();
        }
    }

    /**
     * Starts from the given context, not from the wrapped activity.
     */
    public void launchActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public void startActivityWithResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void startActivityWithOptions(Intent intent, Bundle options) {
        activity.startActivity(intent, options);
    }

    public void startActivity2(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Replaces the transition of the activity start or finish that has just been requested.
     */
    public void applyExitAnimation() {
        activity.overridePendingTransition(R.anim.enterAnim, R.anim.exitAnim);
    }

    public void startAnalyticsSession() {
        MainApplication.sendPinpointSessionEvent(PinpointSessionEventType.START);
    }

    public void stopAnalyticsSession() {
        MainApplication.sendPinpointSessionEvent(PinpointSessionEventType.STOP);
    }
}
