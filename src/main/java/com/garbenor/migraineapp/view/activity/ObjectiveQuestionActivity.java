/*
 * Onboarding screen where the user picks one objective from a string-array list and then moves on
 * to the research opt-in screen. The choices are added only after a background profile fetch
 * succeeds, and an adapter observer enables the next button whenever a row is selected. On next,
 * the chosen text is normalized and stored on the patient profile in the background, and one
 * particular choice also sets a preference flag before onboarding continues. saveObjective moves
 * on without saving when the adapter returns no selected item.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.util.ActivityHelper;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.StringHelper;
import com.garbenor.migraineapp.view.adapter.ObjectiveAdapter;
import com.garbenor.migraineapp.view.model.ObjectiveItem;
import com.garbenor.migraineapp.view.task.ExceptionAwareAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import services.migraine.Patient;

public class ObjectiveQuestionActivity extends BaseActivity2 implements View.OnClickListener {

	private RecyclerView objectivesList;
	private RecyclerView.LayoutManager layoutManager;
	private TextView beginDescription;
	private TextView endDescription;

	private List<ObjectiveItem> objectives;
	private ViewGroup nextButton;

	private ObjectiveAdapter objectivesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_objective_question);

		// The views must exist before loadObjectives, which attaches an adapter and an observer to
		// them.
		setupViews();

		loadObjectives();

		ActivityHelper.init(this);
	}

	private void setupViews() {
		beginDescription = (TextView) findViewById(R.id.lblBeginDescription);
		beginDescription.setTypeface(AppFont.REGULAR.getTypeface());

		objectivesList = (RecyclerView) findViewById(R.id.recyclerViewObjectives);
		layoutManager = new LinearLayoutManager(this);
		objectivesList.setLayoutManager(layoutManager);
		objectivesList.setOnClickListener(this);

		endDescription = (TextView) findViewById(R.id.lblEndDescription);
		endDescription.setTypeface(AppFont.REGULAR.getTypeface());

		nextButton = (ViewGroup) findViewById(R.id.linear_next);
		nextButton.setOnClickListener(this);
	}

	private void loadObjectives() {
		objectives = new ArrayList<ObjectiveItem>();
		objectivesAdapter = new ObjectiveAdapter(objectives);
		// Runs on each notifyDataSetChanged: a selected position of -1 disables next, and any
		// other position enables it.
		objectivesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

			@Override
			public void onChanged() {
				if (objectivesAdapter.getSelectedPosition() == -1) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
		});
		objectivesList.setAdapter(objectivesAdapter);

		new ExceptionAwareAsyncTask<Void, Patient>(this) {

			@Override
			protected Patient runInBackground(Void... param) {
				// The choices appear only if this fetch succeeds, because the list is built in
				// onSuccess.
				return MigraineServiceFactory.getMigraineService().getUserProfile();
			}

			@Override
			protected void onSuccess(Patient result) {
				// The first entry of the objectives array is not offered as a choice
				List<String> objectiveList = new ArrayList<String>(Arrays.asList(getApplicationContext().getResources().getStringArray(R.array.objectives)));
				objectiveList.remove(0);
				for (String str : objectiveList) {
					objectives.add(new ObjectiveItem(str, false));
				}
				// One refresh after all items are added also runs the observer above, which sets
				// next's enabled state from the adapter's selection.
				objectivesAdapter.notifyDataSetChanged();
			}
		}.executeOnExecutor(MigraineService.EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_next: {
			// Taps with nothing selected are ignored, matching the disabled button.
			if (objectivesAdapter.getSelectedPosition() != -1) {
				saveObjective();
			}
			break;
		}
		}
	}

	private void saveObjective() {

		if (objectivesAdapter.getSelectedItem() != null) {
			String objective = objectivesAdapter.getSelectedItem().getText();
			// The displayed label is normalized before it is stored, and onSuccess compares the
			// stored value with default_objective_2.
			objective = StringHelper.normalize(objective, getApplicationContext());

			new ExceptionAwareAsyncTask<String, Patient>(this) {

				@Override
				protected Patient runInBackground(String... param) {
					// Reads the profile, sets the objective and writes it back, passing the
					// updated patient to onSuccess.
					MigraineService service = MigraineServiceFactory.getMigraineService();
					Patient patient = service.getUserProfile();
					patient.setObjective(param[0]);
					service.updatePatient(patient);
					return patient;
				}

				@Override
				protected void onSuccess(Patient result) {
					if (getString(R.string.default_objective_2).equals(result.getObjective())) {
						// Choosing default_objective_2 turns on HIGHLIGHT_DAILY_TRIGGERS in the
						// default shared preferences; other choices leave it as it is.
						PreferenceManager.getDefaultSharedPreferences(ObjectiveQuestionActivity.this).edit().putBoolean("HIGHLIGHT_DAILY_TRIGGERS", true).apply();
					}
					finishOnboarding();
				}
			}.executeOnExecutor(MigraineService.EXECUTOR, objective);
		} else {
			finishOnboarding();
		}

	}

	private void finishOnboarding() {
		// Starts the opt-in screen and finishes this one, so pressing back does not return here.
		launchActivity(OptInForResearchActivity.createStartIntent(this));
		finish();
	}

	public static Intent createIntent(Context context) {
		return new Intent(context, ObjectiveQuestionActivity.class);
	}
}
