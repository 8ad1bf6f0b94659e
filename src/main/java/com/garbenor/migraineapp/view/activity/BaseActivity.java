package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;

/**
 * Base of the older screens: BaseMigraineActivity with the launch calls they make, each going
 * through the same ActivityHost starts.
 */
public abstract class BaseActivity extends BaseMigraineActivity {

    public void launch(Intent intent) {
        startActivity2(intent);
    }

    public void launchActivity(Intent intent) {
        startActivity2(intent);
    }

    public void launchActivity(Context context, Class<?> activityClass) {
        launchActivityClass(context, activityClass);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        launchForResult(intent, requestCode);
    }
}
