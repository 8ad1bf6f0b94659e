/*
 * Sets the style from ThemeUtils' current theme before super.onCreate, so every view the activity
 * and its subclasses inflate uses it.
 */
package com.garbenor.migraineapp.view.activity;

import android.os.Bundle;

import com.garbenor.migraineapp.util.ThemeUtils;

public abstract class ThemedMigraineActivity extends BaseMigraineActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        var theme = ThemeUtils.INSTANCE.getTheme();
        setTheme(theme.getStyleId());
        super.onCreate(savedInstanceState);
    }
}
