/*
 * Onboarding screen that asks the user to pick one chronicity from a string-array resource shown
 * in a list. The next button stays disabled until the adapter reports a selection. On next, the
 * chosen label is saved to the patient profile in the background and its min and max range is
 * logged. Then the first data sync runs, after which the screen opens a pending chat intent or the
 * main screen and clears the task.
 */
package com.garbenor.migraineapp.view.activity;

import resources.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.ChatIntentHelper;
import com.garbenor.migraineapp.util.ChronicityTextHelper;
import com.garbenor.migraineapp.util.KeyboardUtils;
import com.garbenor.migraineapp.util.SyncHelper;
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper;
import com.garbenor.migraineapp.view.adapter.ChronicityAdapter;
import com.garbenor.migraineapp.view.model.ChronicityItem;
import com.garbenor.migraineapp.view.util.ProgressAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import services.migraine.Patient;

import sync.SyncListener;

public class ChronicityQuestionActivity extends MigraineBaseActivity implements View.OnClickListener {

    /**
     * Holds the current selection; getSelectedPosition returns -1 when nothing is chosen.
     */
    private ChronicityAdapter adapter;
    private RecyclerView chronicityList;
    private ViewGroup nextButton;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, ChronicityQuestionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronicity);

        // Must run before setupAdapter, which uses chronicityList and nextButton and would hit
        // null fields otherwise.
        setupViews();
        setupAdapter();
        KeyboardUtils.hideKeyboardOnAnyFocusedView(this);
    }

    private void syncAndOpenMain() {
        SyncListener syncListener = new SyncListener() {
            @Override
            public void onSyncStarted() {
            }

            @Override
            public void onSyncFinished() {
                // A pending chat intent takes priority over the main screen.
                if (ChatIntentHelper.getChatIntent() != null) {
                    Intent chatIntent = ChatIntentHelper.getChatIntent();
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back
                    // cannot return to onboarding.
                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    launchIntent(chatIntent);
                } else {
                    Intent gotoMainIntent = MainScreenHelper.createStartIntent(ChronicityQuestionActivity.this);
                    gotoMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(gotoMainIntent);
                }
                finish();
                // Called right after finish so the custom animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.screen_enter, R.anim.screen_exit);
            }
        };
        SyncHelper.performFirstSyncData(ChronicityQuestionActivity.this, true, syncListener);
    }

    private void setupAdapter() {
        // The list is handed to the adapter while empty and filled below, then the adapter is
        // notified.
        final List<ChronicityItem> chronicityItems = new ArrayList<>();
        adapter = new ChronicityAdapter(this, chronicityItems);
        // Only onChanged is overridden, so only full data-set notifications re-check the button.
        // Item-range notifications leave it unchanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                nextButton.setEnabled(adapter.getSelectedPosition() != -1);
            }
        });
        chronicityList.setAdapter(adapter);

        String[] chronicities = getResources().getStringArray(R.array.more_app_chronicity);
        // This local list shadows the RecyclerView field of the same name inside this method.
        ArrayList<String> chronicityList = new ArrayList<>(Arrays.asList(chronicities));

        for(String str: chronicityList) {
            chronicityItems.add(new ChronicityItem(str, false));
        }
        // Also fires the observer above, so the button state is recomputed from the initial
        // selection.
        adapter.notifyDataSetChanged();
    }

    private void setupViews() {
        ((TextView)findViewById(R.id.title)).setTypeface(AsapFont.REGULAR.getTypeFace());

        chronicityList = (RecyclerView) findViewById(R.id.chronicity_recycler);
        LinearLayoutManager layoutMenu = new LinearLayoutManager(this);
        chronicityList.setLayoutManager(layoutMenu);
        chronicityList.setOnClickListener(this);

        nextButton = (ViewGroup) findViewById(R.id.chronicity_next);
        nextButton.setOnClickListener(this);
        // Starts disabled; the adapter observer enables it once a position other than -1 is
        // selected.
        nextButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chronicity_next) {
            // Guards against a click arriving while nothing is selected, even though the button is
            // disabled then.
            if (adapter.getSelectedPosition() != -1) {
                AnalyticsTracker.sendEventToAnalytics(this, "chronicity-screen-click-next");
                saveChronicity();
            }
        }
    }

    private void trackChronicity(final Patient patient) {
        // Built from the chronicity string just stored, so the two events below report the lower
        // and upper bound of that range.
        com.garbenor.migraineapp.tracking.ChronicityRange chronicityRange = new com.garbenor.migraineapp.tracking.ChronicityRange(patient.getChronicity());
        AnalyticsTracker.sendEventToAnalytics("ChronicityQuestionActivity",
                        getString(R.string.chronicity_title),
                        getString(R.string.chronicity_question),
                        "onboarding_min_chronicity",
                        chronicityRange.getMin());
        AnalyticsTracker.sendEventToAnalytics("ChronicityQuestionActivity",
                getString(R.string.chronicity_title),
                getString(R.string.chronicity_question),
                "onboarding_max_chronicity",
                chronicityRange.getMax());
    }

    private void saveChronicity() {
        // With no selected item, nothing is saved and the flow goes straight to sync.
        ChronicityItem chronicity = adapter.getSelectedItem();
        if (chronicity != null) {
            // The displayed label is converted by the helper before being stored, so the saved
            // value does not depend on the label text shown.
            String[] args = new String[] { ChronicityTextHelper.getPatientChronicityInEnglish(chronicity.getChronicity(), getApplicationContext())};
            new ProgressAsyncTask<String, Object, Patient>(this) {
                @Override
                protected Patient doInBackground2(String... args) {
                    MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                    Patient patient = migraineService.getUserProfile();
                    patient.setChronicity(args[0]);
                    migraineService.updatePatient(patient);
                    return patient;
                }

                @Override
                protected void onSuccess(Patient patient) {
                    // Tracking runs before the sync and navigation, while this activity has not
                    // yet finished.
                    trackChronicity(patient);
                    syncAndOpenMain();
                }
            }.executeOnExecutor(MigraineService.EXECUTOR, args);
        } else {
            syncAndOpenMain();
        }
    }

}
