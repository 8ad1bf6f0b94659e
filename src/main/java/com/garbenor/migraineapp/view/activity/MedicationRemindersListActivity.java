/*
 * Lists the medication intakes due at one reminder time. The launching intent must carry the
 * reminder date and the intake list under the keys written by createIntent; onCreate throws
 * IllegalStateException if either is missing. The header shows the date's formatted time, and
 * MedicationIntakeAdapter renders the list. A guide panel appears only on the first visit, and a
 * preference records that it was shown. When this activity is the task root, pressing back starts
 * the main screen and sets a preference flag before finishing.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import cache.retrofit.ActivityUtils;

import app.resources.R;
import app.ui2.MedicationIntakeAdapter;

import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import services.migraine.MedicationIntake;

/**
 * Shows a list of the medications with reminders for the specified datetime
 */
public class MedicationRemindersListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Read from the intent in onCreate before setupHeader runs, and checked for null there,
     * because setupHeader formats it.
     */
    private Date reminderDate;

    /**
     * The extra keys must match those read in onCreate. The list is taken as an ArrayList so it
     * can be stored as a Serializable extra.
     */
    public static Intent createIntent(Context context,
                                      Date reminderDate,
                                      ArrayList<MedicationIntake> medicationIntakeList,
                                      String analyticsLabel) {
        Intent intent = new Intent(context, MedicationRemindersListActivity.class);
        intent.putExtra("reminder_date", reminderDate);
        intent.putExtra("medication_intake_list_bundle", medicationIntakeList);
        intent.putExtra("analytics_label", analyticsLabel);

        return intent;
    }

    private void setupHeader() {
        getSupportActionBar().setCustomView(R.layout.action_bar_medication_reminders);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.medication_reminders_action_bar_background));
        RelativeLayout cancel = (RelativeLayout) findViewById(R.id.medication_reminders_back);
        cancel.setOnClickListener(this);

        // Only the time of day is shown: the date goes through a Calendar to
        // DateTimeUtils.formatTime, and the result fills the title format string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(reminderDate);
        TextView headerText = (TextView) findViewById(R.id.medication_reminders_title);
        String reminderHour = DateTimeUtils.formatTime(calendar);
        headerText.setText(String.format(getString(R.string.medication_reminders_title_format), reminderHour));
        headerText.setTypeface(AsapFont.BOLD.getTypeFace());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.medication_reminders_back) {
            // Goes through the dispatcher so the callback registered in onCreate handles this
            // button as well as the system back.
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        setContentView(R.layout.activity_medication_reminders_list);
        ActivityUtils.applyWindowInsets(this, R.id.root_layout);

        // The callback is enabled from the start and tied to this activity's lifecycle, so it
        // replaces the default back handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When this activity is the task root, open the main screen before leaving
                if (isTaskRoot()) {
                    Intent intent = MainScreenHelper.createStartIntent(MedicationRemindersListActivity.this);
                    // The flag is written with apply() before the main screen is started.
                    PreferenceUtils.getDefaultSharedPreferences(MedicationRemindersListActivity.this)
                            .edit()
                            .putBoolean("should_open_medication_reminders_card", true)
                            .apply();

                    startActivity(intent);
                }

                // Finishes in both branches. Outside the task-root case, back simply closes this
                // screen.
                finish();
            }
        });

        Intent intent = getIntent();

        // A missing extra comes back null, which is treated as a launch error rather than shown as
        // an empty screen.
        reminderDate = (Date) intent.getSerializableExtra("reminder_date");
        if (reminderDate == null) {
            throw new IllegalStateException(
                    "This activity must be provided with reminder date");
        }

        // The cast is unchecked; the extra is expected to be the list stored by createIntent.
        List<MedicationIntake> medicationIntakeList = (List<MedicationIntake>)
                intent.getSerializableExtra("medication_intake_list_bundle");
        if (medicationIntakeList == null) {
            throw new IllegalStateException(
                    "This activity must be provided with medication intake list");
        }

        setupHeader();
        ListView listView = (ListView) findViewById(R.id.medication_reminders_list);
        listView.setAdapter(new MedicationIntakeAdapter(this, medicationIntakeList));

        LinearLayout guideLayout = (LinearLayout) findViewById(R.id.medication_reminders_guide);
        SharedPreferences prefs = PreferenceUtils.getDefaultSharedPreferences(this);
        // The flag is written as soon as the guide is shown, so every later creation hides it,
        // whether or not the user read it.
        boolean guideAlreadyShown = prefs.getBoolean("medication_reminders_guide_shown", false);
        if (guideAlreadyShown) {
            guideLayout.setVisibility(View.GONE);
        } else {
            guideLayout.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("medication_reminders_guide_shown", true).apply();
        }

    }
}
