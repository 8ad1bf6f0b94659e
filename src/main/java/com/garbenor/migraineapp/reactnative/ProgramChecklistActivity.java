/*
 * Hosts the React Native component registered as ProgramChecklistScreen. Once the base activity is
 * created, it paints the window's decor view with the app's background color resource.
 */
package com.garbenor.migraineapp.reactnative;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.resources.R;

public class ProgramChecklistActivity extends HLReactActivity {

    @Override
    protected String getMainComponentName() {
        return "ProgramChecklistScreen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        View view = window.getDecorView();
        view.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
    }
}
