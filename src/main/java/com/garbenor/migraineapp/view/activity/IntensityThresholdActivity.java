package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cache.retrofit.ActivityUtils;

import resources.ColorIds;
import resources.DimenIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.widget.IntensityViewOld;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.io.Serializable;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.Patient;

/**
 * Screen for editing the patient's intense-migraine pain threshold. It loads the profile, shows
 * the stored level on the intensity view and saves the chosen level back. On success it returns
 * the updated patient under the "Patient" extra with RESULT_OK.
 */
public class IntensityThresholdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private Patient patient;
    /**
     * A scratch event that only drives the intensity view. This screen never saves it; savePatient
     * reads the chosen value back from it.
     */
    private MigraineEvent migraineEvent;
    private IntensityViewOld intensityView = null;
    private LinearLayout okLayout;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, IntensityThresholdActivity.class);
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().s(LayoutIds.action_bar_with_back);
            // 16 = ActionBar.DISPLAY_SHOW_CUSTOM
            getSupportActionBar().v(16);
            getSupportActionBar().r(ContextCompat.getDrawable(this, ColorIds.action_bar_background));
        }
        TextView titleView = (TextView) findViewById(ResourceIds.action_bar_title);
        titleView.setTypeface(AsapFont.BOLD.getTypeFace());
        RelativeLayout cancel = (RelativeLayout) findViewById(ResourceIds.action_bar_back);
        cancel.setOnClickListener(this);
        titleView.setText(StringIds.intensity_threshold_title);
    }

    private void setupConfirmClick() {
        okLayout.setOnClickListener(this);
    }

    /**
     * Fetches the profile on MigraineService.EXECUTOR, away from the main thread. Until onSuccess
     * runs, patient is the empty Patient created in onCreate.
     */
    private void loadPatient() {
        new ProgressDialogTask(this) {
            @Override
            protected Object doInBackground2(Object[] params) {
                return MigraineServiceFactory.getMigraineService().getUserProfile();
            }

            @Override
            protected void onSuccess(Object result) {
                Patient loadedPatient = (Patient) result;
                IntensityThresholdActivity.this.patient = loadedPatient;
                // The event needs the user id and current threshold before updateIntensityView
                // hands it to the view.
                migraineEvent.setUserId(loadedPatient.getServerId());
                migraineEvent.setPainIntensity(loadedPatient.getIntenseMigrainePainThresholdLevel());
                updateIntensityView();
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    /**
     * Finds the views and sets their fonts. The eleven intensity labels are registered with
     * intensityView in index order, intensity_text_0 through intensity_text_10. This method also
     * assigns okLayout, so it must run before setupConfirmClick.
     */
    private void bindViews() {
        intensityView = (IntensityViewOld) findViewById(ResourceIds.intensity_view);
        TextView headache1 = (TextView) findViewById(ResourceIds.intensity_text_0);
        headache1.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache1);
        TextView headache2 = (TextView) findViewById(ResourceIds.intensity_text_1);
        headache2.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache2);
        TextView headache3 = (TextView) findViewById(ResourceIds.intensity_text_2);
        headache3.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache3);
        TextView headache4 = (TextView) findViewById(ResourceIds.intensity_text_3);
        headache4.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache4);
        TextView headache5 = (TextView) findViewById(ResourceIds.intensity_text_4);
        headache5.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache5);
        TextView headache6 = (TextView) findViewById(ResourceIds.intensity_text_5);
        headache6.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache6);
        TextView headache7 = (TextView) findViewById(ResourceIds.intensity_text_6);
        headache7.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache7);
        TextView headache8 = (TextView) findViewById(ResourceIds.intensity_text_7);
        headache8.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache8);
        TextView headache9 = (TextView) findViewById(ResourceIds.intensity_text_8);
        headache9.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache9);
        TextView headache10 = (TextView) findViewById(ResourceIds.intensity_text_9);
        headache10.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache10);
        TextView headache11 = (TextView) findViewById(ResourceIds.intensity_text_10);
        headache11.setTypeface(AsapFont.BOLD.getTypeFace());
        intensityView.setTextView(headache11);
        TextView instructionsTextView = (TextView) findViewById(ResourceIds.instructions_text);
        instructionsTextView.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView sInstructionsTextView = (TextView) findViewById(ResourceIds.secondary_instructions_text);
        sInstructionsTextView.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView okTextView = (TextView) findViewById(ResourceIds.ok_text);
        okTextView.setTypeface(AsapFont.BOLD.getTypeFace());

        TextView numberLabel = (TextView) findViewById(ResourceIds.number_label);
        numberLabel.setTypeface(AsapFont.BOLD.getTypeFace());

        TextView legendLabel1 = (TextView) findViewById(ResourceIds.intensity_label_1);
        legendLabel1.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel1.setTextColor(ContextCompat.getColor(this, ColorIds.intensity_label_text));
        TextView legendLabel2 = (TextView) findViewById(ResourceIds.intensity_label_2);
        legendLabel2.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel2.setTextColor(ContextCompat.getColor(this, ColorIds.intensity_label_text));
        TextView legendLabel3 = (TextView) findViewById(ResourceIds.intensity_label_3);
        legendLabel3.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel3.setTextColor(ContextCompat.getColor(this, ColorIds.intensity_label_text));
        TextView legendLabel4 = (TextView) findViewById(ResourceIds.intensity_label_4);
        legendLabel4.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel4.setTextColor(ContextCompat.getColor(this, ColorIds.intensity_label_text));
        TextView legendLabel5 = (TextView) findViewById(ResourceIds.intensity_label_5);
        legendLabel5.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel5.setTextColor(ContextCompat.getColor(this, ColorIds.intensity_label_text));
        TextView legendLabel6 = (TextView) findViewById(ResourceIds.intensity_label_6);
        legendLabel6.setTypeface(AsapFont.BOLD.getTypeFace());
        legendLabel6.setTextColor(ContextCompat.getColor(this, ColorIds.intensity_label_text));

        TextView questionLabel = (TextView) findViewById(ResourceIds.question_label);
        questionLabel.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView question = (TextView) findViewById(ResourceIds.question);
        question.setTypeface(AsapFont.REGULAR.getTypeFace());

        TextView supportLabel = (TextView) findViewById(ResourceIds.migraine_information_label);
        supportLabel.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView supportInfo = (TextView) findViewById(ResourceIds.migraine_information);
        supportInfo.setTypeface(AsapFont.REGULAR.getTypeFace());

        TextView fastLabel = (TextView) findViewById(ResourceIds.fast_symptom_label_name);
        fastLabel.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView fastLabelInfo = (TextView) findViewById(ResourceIds.fast_symptom_label_info);
        fastLabelInfo.setTypeface(AsapFont.REGULAR.getTypeFace());
        TextView aural = (TextView) findViewById(ResourceIds.aural_symptom_label_name);
        aural.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView auralInfo = (TextView) findViewById(ResourceIds.aural_symptom_label_info);
        auralInfo.setTypeface(AsapFont.REGULAR.getTypeFace());
        TextView heaviness = (TextView) findViewById(ResourceIds.heaviness_symptom_label_name);
        heaviness.setTypeface(AsapFont.BOLD.getTypeFace());
        TextView headViewInfo = (TextView) findViewById(ResourceIds.heaviness_symptom_label_info);
        headViewInfo.setTypeface(AsapFont.REGULAR.getTypeFace());

        // Kept as a field because setupConfirmClick attaches the click listener to it later.
        okLayout = (LinearLayout) findViewById(ResourceIds.button_panel);
        LinearLayout helpLayout = (LinearLayout) findViewById(ResourceIds.button_panel_help);
        okTextView.setText(getString(StringIds.save));
        int paddingValue1 = getResources().getDimensionPixelSize(DimenIds.button_padding);
        okTextView.setPadding(paddingValue1, paddingValue1, paddingValue1, paddingValue1);


        // This screen uses only the save button, so the help panel is hidden.
        helpLayout.setVisibility(View.GONE);

        sInstructionsTextView.setText(getString(StringIds.secondary_instructions));
        instructionsTextView.setText(getString(StringIds.instructions));
    }

    /**
     * Copies the selected level into patient, then sends the whole patient to updatePatient on the
     * executor. On success the validated entity is returned to the caller and the activity
     * finishes.
     */
    private void savePatient() {
        // The value comes from the event the intensity view edits, not from the view itself.
        patient.setIntenseMigrainePainThresholdLevel(migraineEvent.getPainIntensityRelationValue());
        new ProgressDialogTask(this) {
            @Override
            protected ValidatedEntity doInBackground2(Object... params) {
                return MigraineServiceFactory.getMigraineService().updatePatient((Patient) params[0]);
            }

            @Override
            protected void onSuccess(Object result) {
                ValidatedEntity validatedPatient = (ValidatedEntity) result;
                Intent returnIntent = new Intent();
                // putExtra needs a Serializable here. If the returned entity does not implement
                // it, this cast throws ClassCastException.
                returnIntent.putExtra("Patient", (Serializable) validatedPatient.getEntity());
                IntensityThresholdActivity.this.setResult(RESULT_OK, returnIntent);
                IntensityThresholdActivity.this.finish();
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, patient);
    }

    /**
     * Both the event and the patient must already be filled in by loadPatient. The event is
     * attached first, then the patient's stored threshold is selected.
     */
    private void updateIntensityView() {
        intensityView.setMigraineEvent(migraineEvent);
        intensityView.selectIntensity(patient.getIntenseMigrainePainThresholdLevel());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.action_bar_back) {
            getOnBackPressedDispatcher().g();
        } else if (id == ResourceIds.button_panel) {
            savePatient();
        }
    }

    /**
     * Setup is skipped entirely if the activity is already finishing at this point. Order matters:
     * the placeholders and bindViews must come before loadPatient, whose onSuccess uses
     * migraineEvent and intensityView. bindViews must also come before setupConfirmClick, which
     * needs okLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        if (!isFinishing()) {
            setContentView(LayoutIds.activity_intensity_threshold);
            ActivityUtils.applyWindowInsets(this, ResourceIds.root_layout);
            this.migraineEvent = new MigraineEvent();
            this.patient = new Patient();
            setupActionBar();
            bindViews();
            loadPatient();
            setupConfirmClick();
        }
    }
}
