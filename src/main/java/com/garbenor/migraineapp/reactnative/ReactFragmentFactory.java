package com.garbenor.migraineapp.reactnative;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactFragment;

/**
 * Makes the fragment that shows one React Native component, with the given launch options.
 */
public final class ReactFragmentFactory {

    private ReactFragmentFactory() {
    }

    public static ReactFragment create(String componentName, @Nullable Bundle launchOptions) {
        return new ReactFragment.Builder()
                .setComponentName(componentName)
                .setLaunchOptions(launchOptions)
                .build();
    }
}
