/*
 * Lists the user's relief medications and lets them add one through a dialog, open a reminder
 * setup for one, or open a comparison report. onCreate builds the action bar, the RecyclerView and
 * the adapter. onResume then loads the medications and past medications through a
 * ProgressAsyncTask on MigraineService.EXECUTOR and fills the adapter, the empty state and the
 * report button. The reminderRequested flag is shared by onResume, the load callback and
 * onActivityResult, and it decides whether a resume reloads the list. A first-run flag in the
 * default SharedPreferences shows a one-time toast after the first load.
 */
package com.garbenor.migraineapp.view.activity;

import res.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DialogHelper;
import com.garbenor.migraineapp.util.ParameterValidator;
import com.garbenor.migraineapp.util.ThemeManager;
import com.garbenor.migraineapp.view.adapter.TreatmentItemAdapter;
import com.garbenor.migraineapp.view.model.MedicationParameters;
import com.garbenor.migraineapp.view.model.TreatmentItem;
import com.garbenor.migraineapp.view.util.ProgressAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import services.common.ValidatedEntity;
import services.migraine.Medication;

import listener.MedicationDialogListener;
import ui.ToastHelper;

public class TreatmentManagerActivity extends BaseActivity implements View.OnClickListener {

    private TreatmentItemAdapter adapter;
    private RecyclerView treatmentList;
    private Button reportButton;
    private View emptyStateView;
    private View contentView;
    private View addMedicationButton;
    /**
     * Set to true after a load that found at least one medication, so later resumes skip the
     * reload; onActivityResult sets it back to false when the reminder screen returns RESULT_OK.
     */
    private boolean reminderRequested = false;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, TreatmentManagerActivity.class);
    }

    private void setupActionBar() {
        // setCustomView has to come first, because back_button and add_medication_button are
        // looked up below and only exist once the custom view is inflated.
        getSupportActionBar().setCustomView(R.layout.action_bar_treatment_manager);

        // Passing one flag replaces all display options, so only the custom view is shown and the
        // default title and home options are off.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        RelativeLayout backButton = (RelativeLayout) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        // Kept as a field because updateContentVisibility changes its visibility later.
        addMedicationButton = findViewById(R.id.add_medication_button);
        addMedicationButton.setOnClickListener(this);
    }

    private boolean isFirstRun() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the key has never been written, so it reports a first run until
        // markFirstRunDone stores false.
        return preferences.getBoolean("treatment_manager_first_run", true);
    }

    /**
     * Ignored while the adapter is in edit mode. Request code 1 is the one onActivityResult checks
     * to clear reminderRequested.
     */
    private void openReminderSetup(TreatmentItem item) {
        if (adapter.isEditMode()) {
            return;
        }

        Intent intent = SetTreatmentReminderActivity.createStartIntent(
                this, item.getTreatment());
        launchActivityForResult(intent, 1);
    }

    private void markFirstRunDone() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("treatment_manager_first_run", false);
        // apply writes to disk in the background, but the in-memory value changes at once, so the
        // next isFirstRun already reads false.
        editor.apply();
    }

    private void showAddMedicationDialog() {
        // Only parameters that pass ParameterValidator start a task. A progress dialog is shown
        // while the medication is created, and the list is updated only after the service answers.
        DialogHelper.showAddNewMedicationDialog(this, new MedicationDialogListener() {
            @Override
            public void onMedicationEntered(final MedicationParameters parameters) {
                if (ParameterValidator.validateNamedPatientCustomizableParams(
                        TreatmentManagerActivity.this, parameters)) {

                    ProgressAsyncTask task = new ProgressAsyncTask(
                            TreatmentManagerActivity.this) {

                        // Builds the Medication from the dialog fields and the service's user id,
                        // then returns the service's ValidatedEntity so the success callback can
                        // check isValid.
                        protected ValidatedEntity createMedication(Void... params) {
                            Medication medication = new Medication(parameters.getName(), null);
                            medication.setCategory(parameters.getCategory());
                            medication.setStrength(parameters.getStrength());
                            medication.setUnit(parameters.getUnit());
                            medication.setForm(parameters.getForm());
                            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                            medication.setUserId(migraineService.getUserId());
                            return migraineService.createReliefMedication(medication);
                        }

                        @Override
                        protected Object doInBackground2(Object[] params) {
                            return createMedication((Void[]) params);
                        }

                        // An invalid response shows all its error messages in a short toast and
                        // leaves the list unchanged. A valid one is appended at the end: with 3
                        // items, addItem raises the count to 4, and notifyItemInserted(3) plus
                        // s1(3) both target the new last row.
                        protected void onMedicationCreated(ValidatedEntity response) {
                            if (!response.isValid()) {
                                ToastHelper.getToastInstance(TreatmentManagerActivity.this,
                                        response.getAllErrorMessages(), Toast.LENGTH_SHORT).show();
                            } else {
                                Medication medication = (Medication) response.getEntity();
                                // update adapter
                                adapter.addItem(new TreatmentItem(medication));
                                adapter.notifyItemInserted(adapter.getItemCount() - 1);
                                treatmentList.s1(adapter.getItemCount() - 1);
                                // Needed so that adding the first medication hides the empty state
                                // and shows the list.
                                updateContentVisibility();
                            }
                        }

                        @Override
                        protected void onSuccess(Object result) {
                            // The cast holds because doInBackground2 returns createMedication's
                            // ValidatedEntity.
                            onMedicationCreated((ValidatedEntity) result);
                        }
                    };
                    task.setShowProgressDialog(true);
                    task.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
                }
            }
			@Override
			public void onCancel() {
				// no-op
			};
        });
    }

    /**
     * The add button stays visible in both states, so a medication can be added from the empty
     * screen.
     */
    private void updateContentVisibility() {
        if (adapter.getItemCount() > 0) {
            emptyStateView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            addMedicationButton.setVisibility(View.VISIBLE);
            treatmentList.setVisibility(View.VISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            addMedicationButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from request code 1 clears reminderRequested. A cancelled reminder
        // screen leaves it true, so the returning onResume does not reload. Android delivers this
        // call before onResume, so the cleared flag is already in place when onResume checks it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                reminderRequested = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The report button logs an analytics event before it launches the
        // comparison screen.
        int id = v.getId();
        if (id == R.id.back_button) {
            this.onBackPressed();
        } else if (id == R.id.add_medication_button) {
            showAddMedicationDialog();
        } else if (id == R.id.report_button) {
            AnalyticsTracker.sendEventToAnalytics(this, "treatment-manager-screen-click-view-report");
            launchActivity(TreatmentComparisonActivity.createStartIntent(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // reset theme; set before setContentView so the inflated views use it
        int styleId = ThemeManager.Companion.getCurrentTheme().getStyleId();
        setTheme(styleId);
        setContentView(R.layout.activity_treatment_manager);

        // Runs after setContentView so the activity's action bar is in place before the custom
        // view is set.
        setupActionBar();

        emptyStateView = findViewById(R.id.empty_state_view);
        contentView = findViewById(R.id.content_view);

        treatmentList = (RecyclerView) findViewById(R.id.treatment_list);

        // The adapter starts empty; onResume fills it once the load task finishes.
        adapter = new TreatmentItemAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        treatmentList.setLayoutManager(layoutManager);
        treatmentList.setHasFixedSize(true);
        // All four item animations (add, remove, move and change) last 500 ms.
        treatmentList.getItemAnimator().setAddDuration(500);
        treatmentList.getItemAnimator().setRemoveDuration(500);
        treatmentList.getItemAnimator().setMoveDuration(500);
        treatmentList.getItemAnimator().setChangeDuration(500);
        DividerItemDecoration treatmentListDividerItemDecoration = new DividerItemDecoration(
                treatmentList.getContext(), layoutManager.k2());
        // A plain colour drawable replaces the decoration's default divider.
        Drawable treatmentListDivider = new ColorDrawable(getResources().getColor(
                R.color.treatment_list_divider));
        treatmentListDividerItemDecoration.setDrawable(treatmentListDivider);
        treatmentList.d(treatmentListDividerItemDecoration);

        treatmentList.setAdapter(adapter);

        // Starts with the layout's default visibility until onTreatmentsLoaded shows or hides it
        // based on past medications.
        reportButton = (Button) findViewById(R.id.report_button);
        reportButton.setOnClickListener(this);
        reportButton.setTypeface(AsapFont.BOLD.getTypeFace());

        // style empty state
        TextView emptyText = (TextView) emptyStateView.findViewById(R.id.empty_state_text);
        emptyText.setTypeface(AsapFont.ITALIC.getTypeFace());

        // open the reminder setup when a treatment is clicked
        adapter.setOnItemClickListener(item -> openReminderSetup((TreatmentItem) item));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // load the treatments unless they are already loaded
        if (!reminderRequested) {
            // The task result is a two-element list that onTreatmentsLoaded reads by position.
            ProgressAsyncTask task = new ProgressAsyncTask(this) {
                protected List loadTreatments(Void... params) {
                    // Index 0 holds the filtered current medications and index 1 holds the past
                    // medications up to now.
                    List list = new ArrayList();

                    List<Medication> medications = MigraineServiceFactory.getMigraineService()
                            .findReliefMedications();
                    // drop the "none" entries and hidden ones
                    ListIterator iterator = medications.listIterator();
                    // Removes entries in place through the iterator, so the service's list itself
                    // is filtered.
                    while (iterator.hasNext()) {
                        Medication medication = (Medication) iterator.next();
                        if (Arrays.asList(Medication.NONE_NAMES).contains(medication.getName())
                                || !medication.isVisible()) {
                            iterator.remove();
                        }
                    }

                    list.add(0, medications);
                    list.add(1, MigraineServiceFactory.getMigraineService()
                            .getPastMedicationsFromDate(new Date()));
                    return list;
                }

                @Override
                protected Object doInBackground2(Object[] params) {
                    return loadTreatments((Void[]) params);
                }

                protected void onTreatmentsLoaded(List result) {
                    // The casts rely on the order set in loadTreatments: medications at 0, past
                    // medications at 1.
                    List<Medication> medications = (List<Medication>) result.get(0);
                    List pastMeds = (List) result.get(1);

                    // An empty result leaves the adapter as it was and reminderRequested false, so
                    // the next onResume loads again.
                    if (medications.size() > 0) {
                        List<TreatmentItem> items = new ArrayList<TreatmentItem>(medications.size());
                        Iterator<Medication> iterator = medications.iterator();
                        while (iterator.hasNext()) {
                            items.add(new TreatmentItem(iterator.next()));
                        }

                        // Clearing first prevents a reload from adding duplicate rows on top of
                        // the previous items.
                        adapter.clearItems();
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();


                        reminderRequested = true;
                    }
                    updateContentVisibility();

                    // The report button shows only when there are past medications; a null list or
                    // an empty list hides it.
                    if(pastMeds != null && !pastMeds.isEmpty()) {
                        reportButton.setVisibility(View.VISIBLE);
                    } else {
                        reportButton.setVisibility(View.GONE);
                    }

                    // check the flag on response
                    if (isFirstRun()) {
                        // Shown once, because markFirstRunDone stores false right after.
                        ToastHelper.getToastInstance(TreatmentManagerActivity.this,
                                R.string.treatment_manager_first_run_message, Toast.LENGTH_LONG).show();
                        markFirstRunDone();
                    }
                }

                @Override
                protected void onSuccess(Object result) {
                    onTreatmentsLoaded((List) result);
                }
            };
            task.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
        }
    }
}
