/*
 * Hosts the relief scale wizard step. The static intent builders pair this activity with a
 * ReliefScaleStepContext.Factory, and onCreate reads the optional extras "after_migraine_finish",
 * "subtitle_text" and "hide_title" to show or hide the after-finish switch, subtitle, divider and
 * title text. The options view is fed from the active step context's store and uses this activity
 * as both listener and controller. Toggling the switch sends an analytics event and stores the
 * PREF_RELIEF_SCALE_AFTER_FINISH_MIGRAINE_ENABLED setting.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import resources.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.view.model.ScaledNamedPatientCustomizable;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import services.migraine.NamedPatientCustomizableImpl;

public class ReliefScaleWizardStepActivity<T extends NamedPatientCustomizableImpl<T>>
        extends NoActionOptionsWizardStepActivity<ScaledNamedPatientCustomizable<T>>
        implements PatientCustomizableListener, PatientCustomizableRepository {

    public static Intent createStartIntent(Context context, String eventJsonString) {

        return OptionsWizardStepActivity.createStartIntent(
                context, ReliefScaleWizardStepActivity.class, new ReliefScaleStepContext.Factory(),
                eventJsonString);
    }

    /**
     * Builds the same intent as the two-argument overload and merges in extras when they are
     * non-null; those extras can carry the keys that onCreate reads.
     */
    public static Intent createStartIntent(Context context, String eventJsonString , Bundle extras) {

        Intent intent =  OptionsWizardStepActivity.createStartIntent(
            context, ReliefScaleWizardStepActivity.class, new ReliefScaleStepContext.Factory(),
            eventJsonString);

        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Logs the new state to analytics, then stores it under the same key that onCreate reads to
     * set the switch.
     */
    private void onAfterFinishToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AnalyticsTracker.sendEventToAnalytics(this, "relief_scale_after_migraine_end_setting_on");
        } else {
            AnalyticsTracker.sendEventToAnalytics(this, "relief_scale_after_migraine_end_setting_off");
        }
        SettingsRepositoryFactory.getInstance().edit()
                .putBoolean("PREF_RELIEF_SCALE_AFTER_FINISH_MIGRAINE_ENABLED", isChecked)
                .apply();
    }

    protected int getMinSelectionCount() {
        return 0; // Allow empty selection.
    }

    /**
     * The layout must contain a ReliefScaleOptionsView with id RELIEF_SCALE_OPTIONS, or the cast
     * or the following calls fail; multi-select follows the step context's supportsDeselect().
     */
    @Override
    protected OptionsView initOptionsView() {

        ReliefScaleOptionsView reliefScaleOptionsView =
                (ReliefScaleOptionsView)findViewById(R.id.RELIEF_SCALE_OPTIONS);

        reliefScaleOptionsView.setItemAdapter(getActiveStepContext().getStore());
        reliefScaleOptionsView.setAllowMultiSelect(getActiveStepContext().supportsDeselect());
        reliefScaleOptionsView.setListener(this);
        reliefScaleOptionsView.setController(this);
        reliefScaleOptionsView.setRootLayout(screenRoot);
        return reliefScaleOptionsView;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.RELIEF_SCALE_TITLE;
    }

    protected boolean hasCustomHeader() {
        return false;
    }

    protected boolean isSkippable() {
       return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean afterMigraineEnd = getIntent().getBooleanExtra("after_migraine_finish", false);
        // Any exception in this block, such as from a missing view, is reported under TAG4 and
        // swallowed, so the rest of the view setup is skipped while onCreate still completes.
        try {
            LinearLayout afterFinishContainer = findViewById(R.id.AFTER_FINISH_CONTAINER);
            afterFinishContainer.setVisibility(afterMigraineEnd ? View.VISIBLE : View.GONE);

            // The switch starts from the stored preference, or true when none is saved; the
            // listener is attached only after setChecked, so this initial value sends no analytics
            // event and writes nothing.
            SwitchCompat switchCompat = findViewById(R.id.AFTER_FINISH_SWITCH);
            switchCompat.setChecked(SettingsRepositoryFactory.getInstance()
                    .getBoolean("PREF_RELIEF_SCALE_AFTER_FINISH_MIGRAINE_ENABLED",
                            true));
            switchCompat.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onAfterFinishToggled(buttonView, isChecked));

            TextView subtitleText = findViewById(R.id.SUBTITLE_TEXT);
            subtitleText.setVisibility(afterMigraineEnd ? View.VISIBLE : View.GONE);
            // A null or empty subtitle extra leaves the layout's own subtitle text in place.
            String subtitle = getIntent().getStringExtra("subtitle_text");
            if (subtitle != null && !subtitle.isEmpty()) {
                subtitleText.setText(subtitle);
            }

            findViewById(R.id.DIVIDER).setVisibility(afterMigraineEnd ? View.VISIBLE : View.GONE);

            // When the "hide_title" extra is true the title text is blanked, while the title view
            // keeps its visibility.
            boolean hideTitle = getIntent().getBooleanExtra("hide_title", false);
            if (hideTitle) {
                titleView.setText("");
            }
        } catch (Exception e) {
            MainApplication.reportException(OptionsWizardStepActivity.TAG4, e);
        }
    }
}
