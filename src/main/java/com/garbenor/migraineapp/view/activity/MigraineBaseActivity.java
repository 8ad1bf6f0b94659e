package com.garbenor.migraineapp.view.activity;

/**
 * Base of the onboarding question screens; the same as BaseActivity.
 */
public abstract class MigraineBaseActivity extends BaseActivity {
}
