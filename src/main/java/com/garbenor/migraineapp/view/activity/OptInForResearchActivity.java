/*
 * Onboarding step that asks whether the user agrees to take part in research. Tapping yes or no
 * updates the patient profile in the background through MigraineService and then moves on to
 * ChronicityQuestionActivity. Back presses are consumed, so answering is the only way forward.
 */
package com.garbenor.migraineapp.view.activity;

import resources.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.view.util.ProgressAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import toast.ToastHelper;

import services.migraine.Patient;

public class OptInForResearchActivity extends MigraineBaseActivity implements View.OnClickListener {

    private ImageButton yesButton;
    private ImageButton noButton;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, OptInForResearchActivity.class);
    }

    /**
     * Swallows back presses so the screen can only be left by choosing yes or no.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opt_in_for_research);
        bindButtons();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_yes) {
            AnalyticsTracker.sendEventToAnalytics(this, "opt-in-research-click-yes");
            // Marks the tapped button as selected so the choice shows while the update runs.
            yesButton.setSelected(true);
            submitResearchOptIn(true);
        } else if (v.getId() == R.id.button_no) {
            AnalyticsTracker.sendEventToAnalytics(this, "opt-in-research-click-no");
            noButton.setSelected(true);
            submitResearchOptIn(false);
        }
    }

    private void bindButtons() {
        yesButton = (ImageButton) findViewById(R.id.button_yes);
        yesButton.setOnClickListener(this);
        noButton = (ImageButton) findViewById(R.id.button_no);
        noButton.setOnClickListener(this);
    }

    /**
     * Fetches the profile, stores the answer as the inverted research opt-out flag (yes gives
     * false) and saves it, with a progress dialog shown. The next screen opens after either
     * answer, with a toast only for yes.
     */
    private void submitResearchOptIn(final boolean optin) {
        ProgressAsyncTask<String, Void, Patient> task = new ProgressAsyncTask<String, Void, Patient>(
                this) {
            @Override
            protected Patient doInBackground2(String... params) {
                MigraineService service = MigraineServiceFactory
                        .getMigraineService();
                Patient patient = service.getUserProfile();
                patient.setResearchOptOut(!optin);
                service.updatePatient(patient);
                return patient;
            }

            @Override
            protected void onSuccess(Patient patient) {
                if (optin) {
                    ToastHelper.getToastInstance(OptInForResearchActivity.this,
                            getString(R.string.toast_opted_in_for_research),
                            Toast.LENGTH_LONG).show();
                }

                OptInForResearchActivity.this.startNextActivity(ChronicityQuestionActivity
                        .createStartIntent(OptInForResearchActivity.this));
            }
        };
        task.setShowProgressDialog(true);
        task.executeOnExecutor(MigraineService.EXECUTOR);
    }
}
