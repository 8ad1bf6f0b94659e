package com.garbenor.migraineapp.view.util;

import android.content.Intent;

import lifecycle.LifecycleListener;

/**
 * A screen that knows whether it is shown, tells listeners about it and starts other screens.
 */
public interface ActivityHost {
    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    boolean isVisible();

    void startActivity2(Intent intent);

    default void openActivity(Intent intent) {
        startActivity2(intent);
    }
}
