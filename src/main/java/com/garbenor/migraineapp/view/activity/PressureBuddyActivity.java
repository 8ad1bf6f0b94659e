/*
 * Hosts one ReminderFragment under a title string and a custom action bar layout by overriding the
 * hooks of ContentActivity. setupContent inflates the layout and places the fragment;
 * refreshFragment later looks it up by that same container id and forwards the refresh to it.
 */
package com.garbenor.migraineapp.view.activity;

import res.R;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import base.ContentActivity;
import fragment.ReminderFragment;

public class PressureBuddyActivity extends ContentActivity {

    public static Intent createStartIntent(Context context, String id) {
        return new Intent(context, PressureBuddyActivity.class);
    }

    @Override
    protected int getTitleResId() {
        return R.string.pressure_buddy_title;
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }

    @Override
    protected void setupContent() {
        setContentView(R.layout.activity_pressure_buddy);
        // Adds a ReminderFragment to the container unless one is already there. refreshFragment
        // later finds it by that container id.
        if(getFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new ReminderFragment()).commit();
        }
    }

    @Override
    protected void refreshFragment() {
        Fragment fragment =  getFragmentManager().findFragmentById(R.id.fragment_container);
        // Does nothing when the container holds no fragment or one of another type, since
        // instanceof is false for null.
        if(fragment instanceof ReminderFragment) ((ReminderFragment)fragment).refresh();
    }

    @Override
    protected void setupToolbarTitle() {
        // With no action bar the custom view is skipped rather than set.
        if(getSupportActionBar() != null) getSupportActionBar().setCustomView(R.layout.action_bar_pressure_buddy);
    }
}
