/*
 * Lets the user choose which migraine-record wizard steps are hidden, and saves that choice.
 * onCreate binds the views and sets up an empty RecyclerView, then loads settings on
 * MigraineService.EXECUTOR. RemoteConfig derives the settings from the user profile, and they are
 * keyed by step type in insertion order. buildStepItems turns each entry with a display name into
 * a row and keeps the whole map in stepSettings. Toggling a row copies its hidden flag into that
 * map and shows a toast, and confirming sends the map to updateWizardStepSetting before finishing.
 * finish always sets RESULT_OK.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cache.retrofit.ActivityUtils;

import analytics.Analytics;

import app.resources.R;
import app.ui2.WizardStepAdapter;

import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.RemoteConfig;
import com.garbenor.migraineapp.util.WizardStepNames;
import com.garbenor.migraineapp.util.WizardStepSettingHolder;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import toast.ToastUtils;

import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepType;

public class MigraineRecordSettingsActivity extends BaseAppCompatActivity
        implements View.OnClickListener,
                   WizardStepAdapter.StepToggleListener {

    /**
     * Assigned in bindViews and configured in setupRecyclerView, so that order is required.
     */
    private RecyclerView recyclerView;
    private WizardStepAdapter adapter;
    /**
     * Empty HashMap until loading completes, then replaced by the loaded map. saveSettings sends
     * whatever this holds, so a save before loading sends the empty map.
     */
    private Map<WizardStepType, WizardStepSetting> stepSettings;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, MigraineRecordSettingsActivity.class);
    }


    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(R.layout.action_bar_with_back);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.action_bar_background));
        }
        TextView titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setTypeface(AsapFont.BOLD.getTypeFace());
        // Taken as a ViewGroup, so any layout type in the custom bar works as the back target.
        ViewGroup cancel = (ViewGroup) findViewById(R.id.action_bar_back);
        cancel.setOnClickListener(this);
        titleView.setText(R.string.migraine_record_settings_title);
    }

    private void setupRecyclerView() {
        // Starts empty, with no rows, so no toggle can look up a missing entry before loading.
        stepSettings = new HashMap<>();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // Starts with no rows; buildStepItems fills it through setItems. The activity is passed as
        // the StepToggleListener.
        adapter = new WizardStepAdapter(this, new ArrayList<>(), this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.wizard_steps_list);

        ViewGroup infoLayout = (ViewGroup) findViewById(R.id.button_panel_help);
        TextView instructionsTextView = (TextView) findViewById(R.id.instructions_text);
        TextView sInstructionsTextView = (TextView) findViewById(R.id.secondary_instructions_text);
        // The help panel is hidden, so only the confirm panel remains.
        infoLayout.setVisibility(View.GONE);

        // button confirm
        ViewGroup confirmButton = (ViewGroup) findViewById(R.id.button_panel);

        instructionsTextView.setTypeface(AsapFont.BOLD.getTypeFace());
        sInstructionsTextView.setTypeface(AsapFont.BOLD.getTypeFace());

        instructionsTextView.setText(getString(R.string.instructions));
        sInstructionsTextView.setText(getString(R.string.secondary_instructions));

        // The confirm panel reaches onClick as the button_panel id and triggers saveSettings.
        confirmButton.setOnClickListener(this);
    }

    private void loadStepSettings() {
        new ProgressDialogTask(this) {

            @Override
            protected Object doInBackground2(Object[] params) {
                // Both the profile fetch and the RemoteConfig lookup run inside this background
                // call, off the UI thread.
                List<WizardStepSetting> settings = RemoteConfig.getPatientWizardSteps(
                        MigraineServiceFactory.getMigraineService().getUserProfile());

                // LinkedHashMap keeps the list's order for the rows. If a type appears twice, the
                // later setting replaces the value but the entry keeps its first position.
                Map<WizardStepType, WizardStepSetting> result = new LinkedHashMap<>();
                for (WizardStepSetting setting : settings) {
                    result.put(setting.getType(), setting);
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object result) {
                buildStepItems((Map<WizardStepType, WizardStepSetting>) result);
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    private void buildStepItems(Map<WizardStepType, WizardStepSetting> settings) {
        List<WizardStepSettingHolder> wizardStepItems = new ArrayList<>();


        for (Map.Entry<WizardStepType, WizardStepSetting> entry : settings.entrySet()) {
            // Settings without a type are dropped from the rows but remain in the map.
            if (entry.getKey() == null) {
                continue;
            }

            // Steps that have no name on this screen are not shown. They stay in the map, so
            // saveSettings sends them back unchanged.
            String wizardStepName = WizardStepNames.getWizardStepForNameForAdjustScreenSettings(entry.getKey(), this);
            if (wizardStepName == null) {
                continue;
            }

            WizardStepSettingHolder item = new WizardStepSettingHolder(wizardStepName, entry.getValue());
            wizardStepItems.add(item);
        }

        // Keeps the full map, including entries skipped above, as the object that saveSettings
        // sends.
        this.stepSettings = settings;

        // Each row wraps the map's own setting object for its type.
        adapter.setItems(wizardStepItems);
    }

    private void saveSettings() {
        // The analytics event is sent before the save starts, whatever the save's outcome.
        Analytics.sendEventToAnalytics(this, "migraine-record-settings-screen-click-confirm");
        String progressText = getString(R.string.saving);
        // Shows the saving text while the update runs.
        new ProgressDialogTask(this, false, -1, progressText) {
            @Override
            protected Object doInBackground2(Object[] params) {
                // Sends every step setting in one call. The task returns null because onSuccess
                // needs no result.
                MigraineServiceFactory.getMigraineService().updateWizardStepSetting(stepSettings);
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                // Finishing goes through the overridden finish, so RESULT_OK is set.
                MigraineRecordSettingsActivity.this.finish();
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }


    private void showHiddenToast(String wizardStepName) {
        // The step's display name fills the format string, for example the chosen name shown
        // inside the "hidden" message.
        String message = String.format(getString(R.string.wizard_step_hidden_format), wizardStepName);
        ToastUtils.getToastInstance(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showShownToast(String wizardStepName) {
        String message = String.format(getString(R.string.wizard_step_shown_format), wizardStepName);
        ToastUtils.getToastInstance(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStepToggled(WizardStepSettingHolder step) {
        // Looks up the map entry by the row's step type and copies the hidden flag into it,
        // because saveSettings sends the map rather than the rows. Every row was built from a map
        // entry, so the lookup finds a value.
        stepSettings.get(step.getSetting().getType()).setHidden(step.getSetting().isHidden());
        // The toast reflects the state after the toggle: hidden or shown.
        if (step.getSetting().isHidden()) {
            showHiddenToast(step.getWizardStepName());
        } else {
            showShownToast(step.getWizardStepName());
        }
    }

    @Override
    public void finish() {
        // Every exit sets RESULT_OK, including back presses without saving.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_bar_back) {
            // Routes through the dispatcher, which ends in finish and so also reports RESULT_OK.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.button_panel) {
            saveSettings();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        setContentView(R.layout.activity_migraine_record_settings);
        ActivityUtils.applyWindowInsets(this, R.id.root_layout);
        // bindViews must come first because it assigns recyclerView. loadStepSettings comes last
        // so the adapter exists when buildStepItems calls setItems.
        bindViews();
        setupActionBar();
        setupRecyclerView();
        loadStepSettings();
    }
}
