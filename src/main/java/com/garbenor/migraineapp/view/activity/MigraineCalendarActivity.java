/*
 * Shows a month calendar of migraine, sleep and doctor events and, below it, a list of the events
 * on the tapped day, with an entry point for adding a new record. On each start, loadCalendar
 * builds a CalendarFragment in the background with a filter chain and cell renderers, then swaps
 * it into the layout on the main thread. The fragment's listener feeds date taps back through
 * showEventsForDate, which updates currentDate and the day list. currentDate then seeds every add
 * action and survives recreation through the saved-state bundle, and tapping a listed event opens
 * the matching record screen by event type.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenor.calendar.CalendarFragment;
import com.garbenor.calendar.CalendarItem;
import com.garbenor.calendar.CalendarListener;
import com.garbenor.calendar.filter.CalendarFilter;
import com.garbenor.calendar.filter.CalendarFilterChain;
import com.garbenor.calendar.cell.CellCustomView;
import com.garbenor.calendar.cell.CellCustomViewFinder;
import com.garbenor.calendar.cell.CellRenderer;
import com.garbenor.calendar.cell.CellViewInflater;
import com.garbenor.calendar.cell.CompositeCellRenderer;
import com.garbenor.calendar.cell.ListCellRenderer;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.calendar.DoctorCellHandler;
import com.garbenor.migraineapp.calendar.EventCellDescriptor;
import com.garbenor.migraineapp.calendar.EventItemTouchListener;
import com.garbenor.migraineapp.calendar.EventListAdapter;
import com.garbenor.migraineapp.calendar.MigraineCellHandler;
import com.garbenor.migraineapp.calendar.MigraineCellRenderer;
import com.garbenor.migraineapp.calendar.SleepCellHandler;
import com.garbenor.migraineapp.util.AppFont;
import com.garbenor.migraineapp.util.DialogFactory;
import com.garbenor.migraineapp.view.listener.AddEventListener;
import com.garbenor.migraineapp.view.task.ExceptionAwareAsyncTask;
import com.garbenor.migraineapp.view.wizard.launcher.WizardLauncher;
import com.garbenor.migraineapp.view.wizard.activity.WizardSummaryActivity;
import com.garbenor.service.migraine.MigraineService;

import utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import services.doctor.DoctorEvent;
import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.sleep.SleepEvent;

public class MigraineCalendarActivity extends BaseActivity implements View.OnClickListener {

	private TextView actionBarTitle = null;
	private RelativeLayout backButton = null;

	private RecyclerView dayList;
	private RecyclerView.Adapter<?> dayAdapter;
	private RecyclerView.LayoutManager layoutManager;
	/**
	 * Day that add actions and calendar reloads start from; onCreate sets it from the saved bundle
	 * or to today, and each date tap replaces it, so it is non-null by onStart.
	 */
	private Date currentDate = null;
	private LinearLayout addEventLayout;

	private ImageButton addEventButton;
	private TextView noEventView;
	/**
	 * Month last reported by the fragment, as a Calendar.MONTH value; -1 means none reported yet
	 * and is not written to the saved state.
	 */
	private int currentMonth = -1;

	/**
	 * Replaces the default action bar content with a custom layout; the title and back button are
	 * looked up after setCustomView attaches that layout.
	 */
	private void setupActionBar() {
		getSupportActionBar().setCustomView(R.layout.layout_action_bar_migraine_cal);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBarTitle = (TextView) findViewById(R.id.text_actionbar_migraine);
		actionBarTitle.setTypeface(AppFont.BOLD.getTypeface());
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.dark_cerulean));
		backButton = (RelativeLayout) findViewById(R.id.im_actionbar_backaction_migraine);

		// Back taps reach onClick, which routes this id to onBackPressed.
		backButton.setOnClickListener(this);
		actionBarTitle.setText(R.string.title_migraine_calendar_activity);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Both values are optional in the bundle; onCreate checks containsKey for each and falls
		// back to today and -1.
		if (currentDate != null) {
			savedInstanceState.putSerializable("currentDate", currentDate);
		}
		if (currentMonth != -1) {
			savedInstanceState.putInt("currentMonth", currentMonth);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_migraine_calendar_view);
		setupActionBar();
		dayList = (RecyclerView) findViewById(R.id.day_listing);
		noEventView = (TextView) findViewById(R.id.no_migraine_event_view);
		layoutManager = new LinearLayoutManager(this);
		dayList.setLayoutManager(layoutManager);
		// Taps on list rows are resolved to the adapter's item at that position; a null item is
		// ignored.
		dayList.addOnItemTouchListener(new EventItemTouchListener(getApplicationContext(), dayList, new EventItemTouchListener.EventItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {

				if (dayAdapter != null) {

					// The cast holds because every adapter this activity assigns to dayAdapter is
					// an EventListAdapter.
					CalendarItem eventItem = ((EventListAdapter) dayAdapter).getItem(position);
					if (eventItem != null) {
						openEventDetails(eventItem);
					}
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		}));
		// Starts with an empty list so the RecyclerView has an adapter before any date is tapped.
		dayAdapter = new EventListAdapter(new ArrayList<CalendarItem>(), new Date());
		dayList.setAdapter(dayAdapter);
		addEventLayout = (LinearLayout) findViewById(R.id.layout_add_event);

		if (savedInstanceState != null && savedInstanceState.containsKey("currentDate")) {
			currentDate = (Date) savedInstanceState.get("currentDate");
		} else {
			// With nothing saved, DateUtils.toDate turns the current time into the initial
			// currentDate.
			currentDate = DateUtils.toDate(Calendar.getInstance());
		}

		if (savedInstanceState != null && savedInstanceState.containsKey("currentMonth")) {
			currentMonth = savedInstanceState.getInt("currentMonth");
		} else {
			currentMonth = -1;
		}
		addEventButton = (ImageButton) findViewById(R.id.image_add_event);
		addEventButton.setOnClickListener(this);

		findViewById(R.id.text_add_event).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads currentDate in GMT and hands it to loadCalendar as the month to open; this runs on
		// every start, so coming back from a record screen rebuilds the fragment.
		final Calendar tempCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
		tempCalendar.setTime(currentDate);
		loadCalendar(tempCalendar);
	}

	/**
	 * Every date cell inflates custom_migraine_calendar_cell. The finder and descriptor fill its
	 * migraineAndSleep view, and the MigraineCellRenderer is the default. The inflater uses the
	 * MainApplication service because this static method has no activity context.
	 */
	private static CellViewInflater createCellFactory() {
		final EventCellDescriptor descriptor = new EventCellDescriptor();
		final CellCustomViewFinder finder = new CellCustomViewFinder() {
			@Override
			public CellCustomView findCustomView(View parent) {
				return (CellCustomView) parent.findViewById(R.id.migraineAndSleep);
			}
		};
		CellViewInflater inflater = new CellViewInflater() {
			@Override
			public View inflateCell(ViewGroup parent, Date date, List<CalendarItem> events, boolean selected) {
				LayoutInflater vi = (LayoutInflater) MainApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				return vi.inflate(R.layout.custom_migraine_calendar_cell, parent, false);
			}
		};
		CellRenderer defaultRenderer = createDefaultCellRenderer();
		// Raw list of Tuple pairs, each pairing a view finder with the descriptor that fills the
		// view it finds; here there is a single pair.
		List list = new ArrayList();
		list.add(new Tuple(finder, descriptor));
		return new CompositeCellRenderer(list, inflater, defaultRenderer);
	}

	private static CellRenderer createDefaultCellRenderer() {
		return new MigraineCellRenderer();
	}

	/**
	 * Builds the same finder and descriptor pair as createCellFactory, but as a ListCellRenderer
	 * with no inflater, so it renders into cells that already exist; MigraineCellRenderer is
	 * passed as its default renderer.
	 */
	private static CellRenderer createCompositeRenderer() {
		final EventCellDescriptor descriptor = new EventCellDescriptor();
		final CellCustomViewFinder finder = new CellCustomViewFinder() {
			@Override
			public CellCustomView findCustomView(View parent) {
				return (CellCustomView) parent.findViewById(R.id.migraineAndSleep);
			}
		};
		CellRenderer defaultRenderer = createDefaultCellRenderer();
		List list = new ArrayList();
		list.add(new Tuple(finder, descriptor));
		return new ListCellRenderer(list, defaultRenderer);
	}

	/**
	 * Static so the listener callbacks can toggle views through the captured activity; the
	 * calendar is hidden while the loading view shows, and showCalendarView does the reverse.
	 */
	private static void showLoading(Activity activity) {
		activity.findViewById(R.id.migraine_calendar_loading).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.migraine_main_calendar_view).setVisibility(View.GONE);
	}

	private static void showCalendarView(Activity activity) {
		activity.findViewById(R.id.migraine_calendar_loading).setVisibility(View.GONE);
		activity.findViewById(R.id.migraine_main_calendar_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the CalendarFragment off the main thread on the shared pool executor, then attaches
	 * it in onSuccess.
	 */
	private void loadCalendar(final Calendar tempCalendar) {
		final Activity activity = this;
		new ExceptionAwareAsyncTask<Void, CalendarFragment>(this) {
			@Override
			protected void onSuccess(CalendarFragment fragment) {
				// The task can finish after the activity is gone, so the fragment transaction is
				// made only while isActivityAlive reports true.
				if (MigraineCalendarActivity.this.isActivityAlive()) {
					showCalendarView(activity);
					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.calendar1, fragment);
					fragmentTransaction.commit();
					// refreshView is called right after commit, which schedules the transaction
					// rather than running it at once.
					fragment.refreshView();
					// Fills in the current time if currentDate is null before the add controls
					// appear, since every add action reads it.
					if (currentDate == null) {
						final Calendar tempCalendar = Calendar.getInstance();
						currentDate = DateUtils.toDate(tempCalendar);

					}
					// The add-event row becomes visible only once a calendar fragment is in place.
					addEventLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected CalendarFragment runInBackground(Void... params) {
				CalendarListener listener = new CalendarListener() {
					@Override
					public void onDateClick(View view, Date calendarDate, List<CalendarItem> events) {
						// A date tap records the date and fills the list below the calendar.
						showEventsForDate(calendarDate, events);
					}

					@Override
					public void onMonthChanged(Calendar calendar) {
						if (currentMonth == -1) {
							currentMonth = calendar.get(Calendar.MONTH);
						} else if (calendar.get(Calendar.MONTH) != currentMonth) {
							currentMonth = calendar.get(Calendar.MONTH);
						}
					}

					@Override
					public void onLoadStart() {
						showLoading(activity);
					}

					@Override
					public void onLoadEnd() {
						showCalendarView(activity);
					}
				};

				SleepCellHandler sleepHandler = new SleepCellHandler();
				DoctorCellHandler doctorHander = new DoctorCellHandler();
				MigraineCellHandler migraineHandler = new MigraineCellHandler();
				// The filters are handed to CalendarFilterChain in the order sleep, doctor,
				// migraine.
				List<CalendarFilter> filterList = new ArrayList<CalendarFilter>();
				filterList.add(sleepHandler);
				filterList.add(doctorHander);
				filterList.add(migraineHandler);
				CalendarFilterChain filterChain = new CalendarFilterChain(filterList);

				CellViewInflater cellViewInflater = createCellFactory();
				CellRenderer cellRenderer = createCompositeRenderer();
				// Highlights the date number of the selected cell
				CellRenderer dateRenderer = new CellRenderer() {

					@Override
					public View render(View parent, Date date, List<CalendarItem> eventList, boolean selected) {
						// Both branches set colour and typeface, so a cell rendered again after
						// losing the selection drops the bold red style.
						TextView datePart = (TextView) parent.findViewById(R.id.date_part);
						if (selected) {
							datePart.setTextColor(Color.RED);
							datePart.setTypeface(Typeface.DEFAULT_BOLD);
						} else {
							datePart.setTextColor(Color.BLACK);
							datePart.setTypeface(Typeface.DEFAULT);
						}
						return parent;
					}
				};
				// The fragment receives the start calendar, the cell renderer, the date renderer
				// and MigraineService.EXECUTOR.
				return CalendarFragment.newInstance(listener, filterChain, cellViewInflater, tempCalendar, cellRenderer, dateRenderer, 3, CalendarFragment.RepeatType.MONTHLY, MigraineService.EXECUTOR);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Hides the empty message first, then picks one of two states. For a null or empty list the
	 * message shows and the list is hidden; dayAdapter is left unchanged, so setAdapter reattaches
	 * the adapter from the last non-empty date, or the initial empty one, behind the hidden list.
	 * Otherwise a new EventListAdapter for the date replaces it.
	 */
	private void showEventsForDate(Date calendarDate, List<CalendarItem> events) {
		hideNoEventMessage();
		final Calendar tempCal = Calendar.getInstance();
		tempCal.setTime(calendarDate);
		// currentDate becomes the tapped date, so later add actions target that day.
		currentDate = DateUtils.toDate(tempCal);
		if (events == null || events.isEmpty()) {
			noEventView.setVisibility(View.VISIBLE);
			dayList.setVisibility(View.GONE);
			final String message = MainApplication.getInstance().getResources().getString(R.string.no_migraine_event_message);
			noEventView.setText(message);
		} else {
			noEventView.setVisibility(View.GONE);
			dayList.setVisibility(View.VISIBLE);
			dayAdapter = new EventListAdapter(events, calendarDate);
		}
		dayList.setAdapter(dayAdapter);

	}

	/**
	 * The null checks let this run even if the layout lacks either view.
	 */
	private void hideNoEventMessage() {

		final View viewNoEvent = findViewById(R.id.no_migraine_event_view);
		if (viewNoEvent != null) {
			viewNoEvent.setVisibility(View.GONE);
		}
		final View dayListView = findViewById(R.id.day_listing);
		if (dayListView != null) {
			dayListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Dispatches on the concrete event type and opens its record screen with the event's client
	 * id; items of any other type do nothing.
	 */
	private void openEventDetails(CalendarItem eventItem) {

		if (eventItem.getEvent() instanceof MigraineEvent) {
			startActivity(WizardSummaryActivity.createIntent(this, ((MigraineEvent) eventItem.getEvent()).getClientId(), false, false));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else if (eventItem.getEvent() instanceof SleepEvent) {
			startActivity(SleepEventRecordActivity.createIntent(this, ((SleepEvent) eventItem.getEvent()).getClientId()));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else if (eventItem.getEvent() instanceof DoctorEvent) {
			startActivity(DoctorEventRecordActivity.createIntent(this, ((DoctorEvent) eventItem.getEvent()).getClientId()));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		}
	}

	/**
	 * Builds the start time for a new migraine record from the calendar day of currentDate read in
	 * GMT and the current hour and minute in the device's default zone. For example, if
	 * currentDate falls on the 14th in GMT and it is now 09:30, the bundle carries the 14th at
	 * 09:30.
	 */
	private void openAddRecord() {
		Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
		newCal.setTime(currentDate);
		// we need to get the hour and minutes
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, newCal.get(Calendar.YEAR));
		cal.set(Calendar.MONTH, newCal.get(Calendar.MONTH));
		cal.set(Calendar.DAY_OF_MONTH, newCal.get(Calendar.DAY_OF_MONTH));
		final Bundle bundle = new Bundle();
		bundle.putSerializable("ACTIVITY_SPECIFIC_EXTRA_DATA", cal);
		final Activity activity = this;
		// The wizard is started from a background task on MigraineService.EXECUTOR; onSuccess has
		// nothing left to do.
		new ExceptionAwareAsyncTask<Void, Void>(this) {

			@Override
			protected Void runInBackground(Void... parameter) {
				WizardLauncher.getInstance().startWizard(activity, false, bundle);
				return null;
			}

			@Override
			protected void onSuccess(Void voidParam) {

			}
		}.executeOnExecutor(MigraineService.EXECUTOR);

	}
	@Override
	public void onClick(View v) {
		// The image and the text of the add row share one branch, so either one opens the
		// three-option dialog.
		switch (v.getId()) {
		case R.id.im_actionbar_backaction_migraine:
			onBackPressed();
			break;
		case R.id.image_add_event:
		case R.id.text_add_event:
			DialogFactory.showOptionsDialog(this, getString(R.string.add_event), getString(R.string.calendar_migraine_legand), getString(R.string.calendar_sleep_legand),getString(R.string.doctor_appointment), null, true, new AddEventListener() {
				@Override
				public void onAddMigraine() {
					// Each option logs its own tracking event before navigating.
					MainApplication.trackEvent(MigraineCalendarActivity.this, "FROM_CALENDAR_TO_MIGRIANE_RECORD");
					openAddRecord();
				}

				@Override
				public void onAddSleep() {
					MainApplication.trackEvent(MigraineCalendarActivity.this, "FROM_CALENDAR_TO_SLEEP_RECORD");
					// Sleep and doctor records open directly with a GMT calendar set to
					// currentDate, while a migraine record goes through openAddRecord and the
					// wizard.
					Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
					newCal.setTime(currentDate);
					startActivity(SleepEventRecordActivity.createIntent(MigraineCalendarActivity.this, newCal));
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}

				@Override
				public void onAddDoctor() {
					MainApplication.trackEvent(MigraineCalendarActivity.this, "FROM_CALENDAR_TO_DOCTOR_EVENT_RECORD");
					Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
					newCal.setTime(currentDate);
					startActivity(DoctorEventRecordActivity.createIntent(MigraineCalendarActivity.this, newCal));
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			});
			break;
		}

	}

	/**
	 * The intent carries no extras; the activity starts on today's date unless it is restored from
	 * saved state.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, MigraineCalendarActivity.class);
	}

}
