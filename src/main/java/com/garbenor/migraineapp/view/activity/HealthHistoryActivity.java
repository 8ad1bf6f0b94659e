/*
 * Shows the user's health-event history as a paged list together with editable gender and
 * birth-date fields. onResume clears the list and loads the first page, and a scroll listener
 * loads further pages on a background executor. Each page request is keyed by the start time of
 * the last event in the previous page. Tapping the gender or birth-date field opens a picker,
 * updates the shown text, and then saveProfile rebuilds the patient from that text and sends it to
 * the service. The action-bar buttons open the add-event type dialog, the export mail flow, or go
 * back.
 */
package com.garbenor.migraineapp.view.activity;

import androidx.core.view.ViewCompat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.features.common.databinding.HealthHistoryBinding;
import app.listener.DatePickListener;

import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.MigrainesExportHelper;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.FeatureFlags;
import com.garbenor.migraineapp.util.UrlLauncher;
import com.garbenor.migraineapp.view.adapter.grouping.health.HealthHistoryAdapter;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import services.common.ValidatedEntity;
import services.migraine.Patient;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;

import analytics.Analytics;
import com.garbenor.migraineapp.util.extensions.PatientAnalyticsKtKt;

public class HealthHistoryActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Page size passed to the service; a raw page shorter than this marks the end of the history.
	 */
	private static final Long PAGE_SIZE = 20L;
	
    private RecyclerView recyclerView;

	/**
	 * Null requests the first page; afterwards it is the start time of the last event of the most
	 * recent raw page.
	 */
	private Date pagingDate;
	/**
	 * Set once a short page arrives; loadNextPage then does nothing until resetPaging clears it.
	 */
	private boolean allLoaded;
	/**
	 * Kept so that loadNextPage starts no second load while this one is running.
	 */
	private AsyncTask<Void, Void, List<HealthEvent>> loadTask;
	private HealthHistoryAdapter adapter;
	
	private Patient userProfile;
	private TextView genderView;
	private TextView birthDateView;
	/**
	 * Holds the birth date in GMT; saveProfile reads it as the date to save whenever the
	 * birth-date text is not empty.
	 */
	private Calendar calendar;
	private ServiceAsyncTask<Object, ValidatedEntity<Patient>> updateTask;
	/**
	 * Progress-message job scheduled by saveProfile; cancelled when the update succeeds or fails.
	 */
	private ScheduledFuture<?> timeoutFuture;
	private final MigraineService migraineService = MigraineServiceFactory
			.getMigraineService();
	private ImageView exportIcon;

    private int firstVisiblePosition;
    /**
     * Despite its name, this is filled with the layout manager's total item count by the scroll
     * listener.
     */
    private int visibleItemCount;
    private int lastVisiblePosition;
    private LinearLayoutManager layoutManager;
    private HealthHistoryBinding binding;
    /**
     * Scroll gate: it turns false when the item count grows past maxLastVisiblePosition and back
     * to true once a load is triggered, so each growth of the list allows one load.
     */
    private boolean readyToLoadMore = true;
    private int maxLastVisiblePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = HealthHistoryBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		recyclerView = binding.recyclerView;
		genderView = binding.textViewGender;
		birthDateView = binding.textViewBirthdate;
		ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Read once here; it drives the initial gender and birth-date text, the menstruation
        // option in the add dialog, and the PERIOD filter in loadNextPage.
        userProfile = migraineService.getUserProfile();
		setupActionBar();
		// Must run in onCreate because it creates the adapter, which onResume's reloadEvents
		// clears and fills.
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are inflated; the add, export and back controls come from the custom action-bar
		// view.
		return true;
	}

	private void showAddEventDialog() {
		// The menstruation choice is offered only when the profile has menstruation and the
		// feature flag is on.
		DialogUtils.showHealthEventTypeDialog(this,
				getString(R.string.add_event),
				null,
				false,
				this::onEventTypeSelected,
				userProfile.getHasMenstruation() && FeatureFlags.isMenstruationEnabled());
	}

	public static Intent newIntent(Context context) {
		return new Intent(context, HealthHistoryActivity.class);
	}
	
	private void setupActionBar() {
		if (getSupportActionBar() == null) {
			return;
		}

		// The views looked up below belong to this custom layout, so they are found only after it
		// is installed.
		getSupportActionBar().setCustomView(R.layout.layout_action_bar_health_history);
		getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setElevation(0);

		ImageView addIcon = (ImageView) findViewById(R.id.im_actionbar_image_add);
		addIcon.setScaleType(ImageView.ScaleType.CENTER);
		addIcon.setOnClickListener(this);

		exportIcon = (ImageView) findViewById(R.id.imv_export_icon);
		exportIcon.setScaleType(ImageView.ScaleType.CENTER);
		exportIcon.setOnClickListener(this);

		TextView actionBarTitle = (TextView) findViewById(R.id.text_actionbar_health_history);
		actionBarTitle.setTypeface(AsapFont.BOLD.getTypeFace());
		actionBarTitle.setText(R.string.title_health_history_activity);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.navi_top_bar_background));

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.im_actionbar_back_action_health_history);
		backLayout.setOnClickListener(this);
	}

	private void initCalendar() {
		// Because the birth-date formatter uses this calendar, the date is both shown and saved in
		// GMT.
		calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
	}

	private void initViews() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HealthHistoryAdapter(this);
		recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also reports (0, 0) after layout changes; returning here means only
                // real scrolling can trigger a load.
                if (dx == 0 && dy == 0) {
                    return;
                }
                visibleItemCount = recyclerView.getChildCount();
                lastVisiblePosition = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Example: the first page gives 20 items, which is greater than 0, so the gate
                // closes and the maximum becomes 20. With 8 children and first position 3, 20 - 8
                // = 12 <= 13, so the next page loads and the gate reopens. It stays open until the
                // count exceeds 20.
                if (readyToLoadMore && lastVisiblePosition > maxLastVisiblePosition) {
                    readyToLoadMore = false;
                    maxLastVisiblePosition = lastVisiblePosition;
                }
                // Load the next page when the end of the list is within 10 items
                if (!readyToLoadMore && (lastVisiblePosition - visibleItemCount) <= (firstVisiblePosition + 10)) {
                    loadNextPage();
                    readyToLoadMore = true;
                }
            }
        });
		// The profile's female flag is nullable; null shows empty text, which saveProfile turns
		// back into null.
		if (userProfile.getFemale() != null) {
			final String NAME_MALE = getString(R.string.text_male);
			final String NAME_FEMALE = getString(R.string.text_female);

			genderView.setText(userProfile.getFemale() ? NAME_FEMALE : NAME_MALE);
		} else {
			genderView.setText("");
		}
        genderView.setOnClickListener(this);

		initCalendar();
		showBirthDate(userProfile.getBirthDate());
		birthDateView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.im_actionbar_back_action_health_history) {
			HealthHistoryActivity.this.onBackPressed();

		} else if (id == R.id.im_actionbar_image_add || id == R.id.im_actionbar_image_add_health_history) {
			showAddEventDialog();

		} else if (id == R.id.imv_export_icon) {
			AnalyticsTracker.trackEvent(this, "health-history-screen-click-export-reports");
			MigrainesExportHelper.showExportMail(this);

		} else if (id == R.id.text_view_gender) {
			showGenderPicker();

		} else if (id == R.id.text_view_birthdate) {
			showBirthDatePicker();

		}
	}

	private void showBirthDatePicker() {
		DatePickListener calendarCallback = new DatePickListener() {
			
			@Override
			public void onPositiveClick(Calendar selectedDate) {
				showBirthDate(selectedDate.getTime());
				saveProfile();
			}
			
			@Override
			public void onNegativeClick(Calendar selectedDate) {
			}
		};
		
		DialogUtils.showDatePickerDialog(this,
				getString(R.string.text_cancel),
				getString(R.string.text_ok),
				true,
				calendar,
				calendarCallback);
	}

	private void showGenderPicker() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final String NAME_MALE = getString(R.string.text_male);
		final String NAME_FEMALE = getString(R.string.text_female);
		final String[] gender = new String[] { NAME_MALE, NAME_FEMALE };
        // The current choice is found by matching the shown text, so an empty field leaves
        // checkedItem at -1 and preselects nothing.
        String currentGender = genderView.getText().toString().trim();
        int checkedItem = -1;

        for (int i = 0; i < gender.length; i++) {
            if (currentGender.equalsIgnoreCase(gender[i])) {
                checkedItem = i;
                break;
            }
        }

        alert.setSingleChoiceItems(gender, checkedItem, (dialog, which) -> onGenderSelected(gender, dialog, which));
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AnalyticsTracker.trackEvent(this, "health-history-screen-back-pressed");
		super.onBackPressed();
	}

	private void onEventTypeSelected(HealthEventType item) {
		// Each type is tracked and then opens the record screen, passing the enum name as the
		// event type.
		switch (item) {
			case MEDICAL_CONDITION:
				AnalyticsTracker.trackEvent(this, "health-history-record-medical-condition");
				openRecordScreen(HealthEventType.MEDICAL_CONDITION.name());
				break;
			case TREATMENT:
				AnalyticsTracker.trackEvent(this, "health-history-record-treatment-changes");
				openRecordScreen(HealthEventType.TREATMENT.name());
				break;
			case PERIOD:
				// Only subscribers can record period dates; everyone else is sent to the
				// subscription page.
				if (SubscriptionHandlerProvider.getSubscriptionHandler().hasActiveSubscription()) {
					AnalyticsTracker.trackEvent(this, "health-history-record-menstruation-dates");
					openRecordScreen(HealthEventType.PERIOD.name());
				} else {
					UrlLauncher.openUrl(this,
							Uri.parse(getString(R.string.subscription_menstruation_health_event_url)),
							"",
							"health-event-click-menstruation-NONSUBSCRIBER",
							false);
				}
				break;
			case OTHER_EVENT:
				AnalyticsTracker.trackEvent(this, "health-history-record-other-event");
				openRecordScreen(HealthEventType.OTHER_EVENT.name());
				break;
			default:
				break;
		}
	}

	private void updateProgressMessage() {
		// Runs one second after the update starts. It only changes the message while the task is
		// still unfinished.
		if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
			updateTask.getProgressDialog().setMessage(
					getResources().getString(
							R.string.text_synchronization_in_progress));
		}
	}

	private void onGenderSelected(String[] gender, DialogInterface dialog, int which) {
        // `which` indexes the array built in showGenderPicker: 0 is male and 1 is female.
        String selectedGender = gender[which];

        genderView.setText(selectedGender);

        // saveProfile reads the gender from genderView, so the text must be set first.
        saveProfile();
        dialog.dismiss();
    }

	private void postProgressUpdate() {
		runOnUiThread(this::updateProgressMessage);
	}

	private void reloadEvents() {
		// Called from onResume, so returning from the record screen shows the list rebuilt from
		// the first page.
		resetPaging();
        loadNextPage();
	}

	private void loadNextPage() {
		if(allLoaded) return;
		// While a load is running, further calls are ignored; the scroll gate has already reopened
		// by then.
		if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
			loadTask = new AsyncTask<Void, Void, List<HealthEvent>>() {
				// The page as the server sent it, before any period events are dropped.
				private List<HealthEvent> page;

				@Override
				protected List<HealthEvent> doInBackground(Void... voids) {
					// The unfiltered page is kept so that paging uses the server's own count and
					// last element.
					List<HealthEvent> healthEvents = page = MigraineServiceFactory.getMigraineService()
							.findListHealthEvents(pagingDate, PAGE_SIZE);
					// PERIOD events are dropped unless both the feature flag and the profile allow
					// menstruation.
					if (!(FeatureFlags.isMenstruationEnabled() && userProfile.getHasMenstruation())) {
						healthEvents = StreamSupport.stream(healthEvents)
								.filter(healthEvent -> healthEvent.getHealthEventType() != HealthEventType.PERIOD)
								.collect(Collectors.toList());
					}

					return healthEvents;
				}

				@Override
				protected void onPreExecute() {
					// Runs on the main thread before the background fetch, so the adapter can show
					// its loading state.
					adapter.setLoading(true);
				}

				@Override
				protected void onPostExecute(List<HealthEvent> healthEvents) {
					adapter.setLoading(false);
					adapter.addItems(healthEvents);
					adapter.notifyDataSetChanged();
					// The cursor comes from the raw page, so dropped period events still move it
					// forward. An empty page leaves it unchanged and is also short, so it ends
					// paging.
					if(!page.isEmpty()) pagingDate = page.get(page.size() - 1).getStartTime();
					// Fewer than PAGE_SIZE (20) results marks the end. The count is taken before
					// PERIOD filtering, so a page of 20 with 3 periods dropped is not the last.
					if(page.size() < PAGE_SIZE) allLoaded = true;
					updateEmptyState();
				}
			};
			// Runs on the service's shared executor, the same one saveProfile's update uses.
			loadTask.executeOnExecutor(MigraineService.EXECUTOR);
		}
	}

	private void openRecordScreen(String eventType) {
		Intent intent = HealthEventRecordActivity.newIntent(this, eventType);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
	}

	private void resetPaging() {
	    // The scroll gate and cursor are reset as well, otherwise a reloaded list would stay
	    // locked by the previous maximum item count.
	    maxLastVisiblePosition = 0;
		readyToLoadMore = true;
		firstVisiblePosition = 0;
        visibleItemCount = 0;
        lastVisiblePosition = 0;
		allLoaded = false;
		pagingDate = null;
		adapter.clearItems();
		adapter.notifyDataSetChanged();
	}

	private void showBirthDate(Date birthDate) {
		LinearLayout birthDateLayout = (LinearLayout) findViewById(R.id.relative_birthdate);
		birthDateLayout.setSelected(false);
		
		if (birthDate != null) {
			// A future date highlights the field and shows a toast. It returns without touching
			// the calendar or the text, so a following saveProfile still sends the previously
			// shown date.
			if (birthDate.getTime() > System.currentTimeMillis()) {
				birthDateLayout.setSelected(true);
				Toast.makeText(this, R.string.msg_invalid_birthdate,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The calendar is updated only for accepted dates, because saveProfile reads the date
			// to save from it.
			calendar.setTime(birthDate);
			DateFormat dateFormat = DateFormat.getDateInstance(
					DateFormat.SHORT, Locale.getDefault());
			dateFormat.setCalendar(calendar);
			String birthDateText = dateFormat.format(calendar.getTime());
			birthDateView.setText(birthDateText);
		} else {
			birthDateView.setText("");
		}
	}

	private void updateEmptyState() {
		// A count of exactly one still shows the empty view; two or more show the list.
		if(adapter.getItemCount() > 1) {
			recyclerView.setVisibility(View.VISIBLE);
			binding.emptyView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			binding.emptyView.setVisibility(View.VISIBLE);
		}

	}

	private void saveProfile() {
        final String NAME_MALE = getString(R.string.text_male);
        final String NAME_FEMALE = getString(R.string.text_female);

        String enteredGender = genderView.getText().toString().trim();
        Date birthDate = null;
        Boolean isFemale = null;

        // The date is taken from the calendar only while the field shows text; an empty field
        // saves a null birth date.
        if (birthDateView.getText().length() != 0) {
            birthDate = calendar.getTime();
        }

        // Text matching neither label, such as an empty field, saves a null gender.
        if (enteredGender.equalsIgnoreCase(NAME_MALE)) {
            isFemale = false;
        } else if (enteredGender.equalsIgnoreCase(NAME_FEMALE)) {
            isFemale = true;
        }

        // The profile is fetched again from the service and then changed, rather than using the
        // copy read in onCreate.
        Patient patient = migraineService.getUserProfile();
        patient.setFemale(isFemale);
        patient.setBirthDate(birthDate);
        // Choosing male also clears the menstruation setting.
        if (isFemale != null && !isFemale) {
        	patient.setHasMenstruation(false);
        }
        // Show the progress message only if the update takes longer than a second
        ScheduledExecutorService timeoutExecutor = Executors.newSingleThreadScheduledExecutor();
        timeoutFuture = timeoutExecutor.schedule(this::postProgressUpdate, 1000, TimeUnit.MILLISECONDS);
        timeoutExecutor.shutdown();

        updateTask = new ServiceAsyncTask<Object, ValidatedEntity<Patient>>(
                this) {

            @SuppressWarnings("unchecked")
            @Override
            protected ValidatedEntity<Patient> doInBackground2(Object... arg0)
                    throws Exception {
                try {
                    // The patient arrives as the single task argument passed to executeOnExecutor.
                    return (ValidatedEntity<Patient>) migraineService
                            .updatePatient((Patient) arg0[0], null, null);
                } catch (UnprocessableEntityException e) {
                    // A validation failure that carries an entity is returned as a normal result,
                    // so onSuccess handles it through isValid. Otherwise the wrapped original
                    // exception, or this one, reaches onError.
                    if (e.getValidatedEntity() != null) {
                        return (ValidatedEntity<Patient>) e.getValidatedEntity();
                    }
                    if (e.getCauseSummary() != null) {
                        throw (Exception) e.getCauseSummary()
                                .unwrapOriginalException();
                    } else {
                        throw e;
                    }
                }
            }

            @Override
            protected void onSuccess(ValidatedEntity<Patient> validated) {
                // cancel(false) stops the progress message if it has not fired yet; after it has
                // fired, the call has no effect.
                HealthHistoryActivity.this.timeoutFuture.cancel(false);

                if (validated.isValid()) {
                    // Only a valid update is pushed to the analytics user profile; an invalid one
                    // shows a generic error toast.
                    Analytics.updateUser(PatientAnalyticsKtKt.toAnalyticsUser(validated.getEntity()));
                } else {
                    Toast.makeText(HealthHistoryActivity.this,
                            getString(R.string.msg_error_occurred),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex) {
                HealthHistoryActivity.this.timeoutFuture.cancel(false);
                super.onError(ex);
            }
        };

        // The dialog opens at once; updateProgressMessage changes its text only if the update is
        // still running after one second.
        updateTask.setShowProgressDialog(true);
        updateTask.executeOnExecutor(MigraineService.EXECUTOR, patient);
    }
}
