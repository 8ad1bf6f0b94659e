/*
 * Lets the user choose the pain level that counts as an intense migraine and saves it to their
 * patient profile. onCreate creates placeholder Patient and MigraineEvent objects, styles the
 * views, then fetches the profile on MigraineService.EXECUTOR through a ProgressDialogTask. On
 * success the loaded patient replaces the placeholder, patientLoaded is set, and the intensity
 * view is seeded with the stored threshold. Tapping the save panel copies the event's intensity
 * onto the patient and sends the update. A successful update returns the validated patient under
 * the "Patient" extra with RESULT_OK and finishes the activity.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cache.retrofit.ActivityUtils;

import app.resources.R;

import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.widget.IntensityViewOld;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.io.Serializable;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.Patient;

public class IntensityThresholdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Starts as the placeholder from onCreate and is replaced by the fetched profile in
     * loadPatient; savePatient only writes to it after that replacement.
     */
    private Patient patient;
    /**
     * Set only in the load task's onSuccess, and savePatient returns at once while it is false, so
     * taps before the profile arrives do nothing.
     */
    private boolean patientLoaded;
    /**
     * Shared with intensityView through updateIntensityView; savePatient reads the chosen
     * threshold back from this same instance.
     */
    private MigraineEvent migraineEvent;
    /**
     * Stays null until bindViews, which must run before loadPatient's onSuccess calls
     * updateIntensityView.
     */
    private IntensityViewOld intensityView = null;
    /**
     * Assigned in bindViews; setupConfirmClick dereferences it, so it must run after bindViews.
     */
    private LinearLayout okLayout;

    /**
     * Carries no extras, because the activity fetches the patient itself.
     */
    public static Intent createStartIntent(Context context) {
        return new Intent(context, IntensityThresholdActivity.class);
    }

    private void setupActionBar() {
        // Swaps the default bar content for the back-arrow layout, which supplies the title and
        // back views looked up below.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setCustomView(R.layout.action_bar_with_back);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.action_bar_background));
        }
        TextView titleView = (TextView) findViewById(R.id.action_bar_title);
        titleView.setTypeface(AsapFont.BOLD.getTypeFace());
        RelativeLayout cancel = (RelativeLayout) findViewById(R.id.action_bar_back);
        // Clicks on the back area reach onClick and are matched by the action_bar_back id.
        cancel.setOnClickListener(this);
        titleView.setText(R.string.intensity_threshold_title);
    }

    private void setupConfirmClick() {
        okLayout.setOnClickListener(this);
    }

    private void loadPatient() {
        // Fetches the profile on MigraineService.EXECUTOR rather than in onCreate, and applies it
        // in onSuccess.
        new ProgressDialogTask(this) {
            @Override
            protected Object doInBackground2(Object[] params) {
                return MigraineServiceFactory.getMigraineService().getUserProfile();
            }

            @Override
            protected void onSuccess(Object result) {
                Patient loadedPatient = (Patient) result;
                IntensityThresholdActivity.this.patient = loadedPatient;
                patientLoaded = true;
                // Ties the event to the loaded patient's server id and preselects the stored
                // threshold as its pain intensity.
                migraineEvent.setUserId(loadedPatient.getServerId());
                migraineEvent.setPainIntensity(loadedPatient.getIntenseMigrainePainThresholdLevel());
                // Called only after the patient field is replaced, because updateIntensityView
                // reads the threshold from that field.
                updateIntensityView();
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    /**
     * Registers the eleven level texts, intensity_text_0 through intensity_text_10, with
     * intensityView in that order. It then applies fonts and text colours, relabels the confirm
     * button as save, and hides the help panel.
     */
    private void bindViews() {
        intensityView = (IntensityViewOld) findViewById(R.id.intensity_view);
        TextView headache1 = (TextView) findViewById(R.id.intensity_text_0);
        headache1.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache1);
        TextView headache2 = (TextView) findViewById(R.id.intensity_text_1);
        headache2.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache2);
        TextView headache3 = (TextView) findViewById(R.id.intensity_text_2);
        headache3.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache3);
        TextView headache4 = (TextView) findViewById(R.id.intensity_text_3);
        headache4.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache4);
        TextView headache5 = (TextView) findViewById(R.id.intensity_text_4);
        headache5.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache5);
        TextView headache6 = (TextView) findViewById(R.id.intensity_text_5);
        headache6.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache6);
        TextView headache7 = (TextView) findViewById(R.id.intensity_text_6);
        headache7.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache7);
        TextView headache8 = (TextView) findViewById(R.id.intensity_text_7);
        headache8.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache8);
        TextView headache9 = (TextView) findViewById(R.id.intensity_text_8);
        headache9.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache9);
        TextView headache10 = (TextView) findViewById(R.id.intensity_text_9);
        headache10.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache10);
        TextView headache11 = (TextView) findViewById(R.id.intensity_text_10);
        headache11.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache11);
        TextView instructionsTextView = (TextView) findViewById(R.id.instructions_text);
        instructionsTextView.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView sInstructionsTextView = (TextView) findViewById(R.id.secondary_instructions_text);
        sInstructionsTextView.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView okTextView = (TextView) findViewById(R.id.ok_text);
        okTextView.setTypeface(AsapFont.BOLD.getTypeFace());

        TextView numberLabel = (TextView) findViewById(R.id.number_label);
        numberLabel.setTypeface(AsapFont.BOLD.getTypeFace());

        TextView legendLabel1 = (TextView) findViewById(R.id.intensity_label_1);
        legendLabel1.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel1.setTextColor(ContextCompat.getColor(this, R.color.intensity_label_text));
        TextView legendLabel2 = (TextView) findViewById(R.id.intensity_label_2);
        legendLabel2.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel2.setTextColor(ContextCompat.getColor(this, R.color.intensity_label_text));
        TextView legendLabel3 = (TextView) findViewById(R.id.intensity_label_3);
        legendLabel3.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel3.setTextColor(ContextCompat.getColor(this, R.color.intensity_label_text));
        TextView legendLabel4 = (TextView) findViewById(R.id.intensity_label_4);
        legendLabel4.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel4.setTextColor(ContextCompat.getColor(this, R.color.intensity_label_text));
        TextView legendLabel5 = (TextView) findViewById(R.id.intensity_label_5);
        legendLabel5.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel5.setTextColor(ContextCompat.getColor(this, R.color.intensity_label_text));
        TextView legendLabel6 = (TextView) findViewById(R.id.intensity_label_6);
        legendLabel6.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel6.setTextColor(ContextCompat.getColor(this, R.color.intensity_label_text));

        TextView questionLabel = (TextView) findViewById(R.id.question_label);
        questionLabel.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView question = (TextView) findViewById(R.id.question);
        question.setTypeface(AsapFont.REGULAR.getTypeFace());

        TextView supportLabel = (TextView) findViewById(R.id.migraine_information_label);
        supportLabel.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView supportInfo = (TextView) findViewById(R.id.migraine_information);
        supportInfo.setTypeface(AsapFont.REGULAR.getTypeFace());

        TextView fastLabel = (TextView) findViewById(R.id.fast_symptom_label_name);
        fastLabel.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView fastLabelInfo = (TextView) findViewById(R.id.fast_symptom_label_info);
        fastLabelInfo.setTypeface(AsapFont.REGULAR.getTypeFace());
        TextView aural = (TextView) findViewById(R.id.aural_symptom_label_name);
        aural.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView auralInfo = (TextView) findViewById(R.id.aural_symptom_label_info);
        auralInfo.setTypeface(AsapFont.REGULAR.getTypeFace());
        TextView heaviness = (TextView) findViewById(R.id.heaviness_symptom_label_name);
        heaviness.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView headViewInfo = (TextView) findViewById(R.id.heaviness_symptom_label_info);
        headViewInfo.setTypeface(AsapFont.REGULAR.getTypeFace());

        // Kept in a field so setupConfirmClick can attach the save listener later.
        okLayout = (LinearLayout) findViewById(R.id.button_panel);
        LinearLayout helpLayout = (LinearLayout) findViewById(R.id.button_panel_help);
        okTextView.setText(getString(R.string.save));
        // The same button_padding dimension, in pixels, is applied to all four sides of the save
        // label.
        int padding = getResources().getDimensionPixelSize(R.dimen.button_padding);
        okTextView.setPadding(padding, padding, padding, padding);


        // Only the save panel stays visible; the help panel is removed from layout with GONE.
        helpLayout.setVisibility(View.GONE);

        sInstructionsTextView.setText(getString(R.string.secondary_instructions));
        instructionsTextView.setText(getString(R.string.instructions));
    }

    private void savePatient() {
        // Until the load succeeds, patient is still the placeholder built in onCreate, so nothing
        // is sent.
        if (!patientLoaded) {
            return;
        }
        // Reads the value from the same MigraineEvent instance that was handed to intensityView,
        // then stores it as the new threshold.
        patient.setIntenseMigrainePainThresholdLevel(migraineEvent.getPainIntensityRelationValue());
        new ProgressDialogTask(this) {
            @Override
            protected ValidatedEntity doInBackground2(Object... params) {
                // params[0] is the patient passed to executeOnExecutor below.
                return MigraineServiceFactory.getMigraineService().updatePatient((Patient) params[0]);
            }

            @Override
            protected void onSuccess(Object result) {
                ValidatedEntity validatedPatient = (ValidatedEntity) result;
                Intent returnIntent = new Intent();
                // Hands the validated entity back to the caller, cast to Serializable so it can
                // travel as an intent extra.
                returnIntent.putExtra("Patient", (Serializable) validatedPatient.getEntity());
                // RESULT_OK is set only here, after the update has succeeded.
                IntensityThresholdActivity.this.setResult(RESULT_OK, returnIntent);
                IntensityThresholdActivity.this.finish();
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, patient);
    }

    /**
     * Binds the event first and then selects the patient's stored threshold. The only caller is
     * the load task's onSuccess.
     */
    private void updateIntensityView() {
        intensityView.setMigraineEvent(migraineEvent);
        intensityView.selectIntensity(patient.getIntenseMigrainePainThresholdLevel());
    }

    @Override
    public void onClick(View view) {
        // One listener serves both the back area and the save panel, and the two are told apart by
        // view id.
        int id = view.getId();
        if (id == R.id.action_bar_back) {
            // Routes through the dispatcher so that any registered back callbacks run.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.button_panel) {
            // Has no effect until patientLoaded is true.
            savePatient();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        // The rest of setup is skipped if the activity is already finishing after the orientation
        // request.
        if (!isFinishing()) {
            setContentView(R.layout.activity_intensity_threshold);
            ActivityUtils.applyWindowInsets(this, R.id.root_layout);
            // Placeholders give the views and click handlers non-null objects before the profile
            // load completes.
            this.migraineEvent = new MigraineEvent();
            this.patient = new Patient();
            // Views are bound before loadPatient so that intensityView exists when onSuccess runs.
            // setupConfirmClick comes after bindViews, which assigns okLayout.
            setupActionBar();
            bindViews();
            loadPatient();
            setupConfirmClick();
        }
    }
}
