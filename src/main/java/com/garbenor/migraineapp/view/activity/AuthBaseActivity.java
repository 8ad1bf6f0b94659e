package com.garbenor.migraineapp.view.activity;

/**
 * Base of the intro screen; the same as BaseActivity.
 */
public abstract class AuthBaseActivity extends BaseActivity {
}
