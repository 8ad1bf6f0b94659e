package com.garbenor.migraineapp.view.activity;

/**
 * Base of the account screens: BaseActivity that can tell whether it may still show results.
 */
public abstract class BaseActivity2 extends BaseActivity {

    /**
     * False once the screen is finishing or destroyed.
     */
    public boolean isActivityActive() {
        return !isFinishing() && !isDestroyed();
    }
}
