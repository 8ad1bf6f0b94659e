/*
 * Shows a monthly calendar of migraine, sleep and doctor-share records, with a list of the events
 * on the selected day, and starts the screens that record or open such events. onViewCreated
 * restores the selected date and month. onResume refreshes and listens for the sync broadcast
 * until onPause, and each refresh runs loadCalendar, which builds the calendar fragment on a
 * background task and places it into the calendar container once done. The calendar reports back
 * through a callback: clearing data shows the loading view, a finished refresh hides it, a day
 * click fills the event list, and a month change is logged to analytics. currentDate, kept in UTC,
 * is the day that every record button and every refresh starts from.
 */
package app.dialogs;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.CalEvent;
import app.calendar.CalendarCallback;
import app.calendar2.CalendarEventPainter;
import app.calendar2.DayCellDecorator;
import app.calendarui.DoctorShareSource;
import app.calendar2.EventAdapter;
import app.calendarui.MigraineEventSource;
import app.calendar2.RecyclerClickListener;
import app.calendar2.SleepEventSource;
import app.dayrange.MergedDayList;
import app.migraine.wizard.MigraineWizardIntents;
import app.resources.R;

import calendar.cell.events.CellFactory;
import calendar.cell.events.CellViewProvider;
import calendar.cell.events.EventDrawer;
import calendar.cell.events.EventCellFactory;
import calendar.cell.events.EventViewDecorator;
import calendar.cell.events.ViewDecorator;

import com.garbenor.calendar.GarbenorCalendarFragment;
import com.garbenor.calendar.cell.CellCustomView;
import com.garbenor.migraineapp.command.CommandFactory;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity;
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingActivity;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity;
import com.garbenor.service.migraine.MigraineService;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import migraine.wizard.MigraineWizard;

import analytics.Analytics;

import broadcast.BroadcastManagers;

import services.common.Tuple;
import services.migraine.MigraineEvent;
import services.garvodor.DoctorShareRequest;
import services.sleep.SleepEvent;

import utils.DateUtils2;

public class CalendarFragment extends BaseFragment {

    /**
     * Host activity set in onAttach and cleared in onDestroy; the calendar callbacks check it for
     * null, so results that arrive from a load after the fragment is destroyed are dropped.
     */
    private Activity activity;

    /**
     * Selected day as a UTC Date; it stays null only until onViewCreated or showCalendar sets it.
     * It is saved across recreation and read by refreshCalendar and the record handlers.
     */
    private Date currentDate = null;

    /**
     * Last month the calendar showed, counted as year * 12 + month field; -1 means no month has
     * been seen yet. It is kept across recreation by onSaveInstanceState.
     */
    private int currentMonth = -1;

    /**
     * Running calendar load, or null when none is running; onRefreshRequested reads it to avoid
     * overlapping loads.
     */
    private ProgressDialogTask loadTask;

    /**
     * Adapter of the selected-day list. setupRecycler starts it as an empty EventAdapter,
     * showEvents replaces it when the day has events, and the item click handler casts it back to
     * EventAdapter.
     */
    private RecyclerView.Adapter adapter;

    private RecyclerView recyclerView;

    /**
     * Message shown in place of the list when the selected day has no events.
     */
    private TextView emptyText;

    @Override
    public void onRefreshRequested() {
        if (getView() != null &&loadTask == null ) {
            // if the view is destroyed, we don't need to refresh
            // If a load has already been started, we don't start another one
            refreshCalendar();
        }
    }

    /**
     * Shows the loading view and hides the scroll view while calendar data is rebuilt. A missing
     * view raises a NullPointerException that is only printed; any other exception is reported
     * through MainApplication.
     */
    private static void startLoading(Activity activity) {
        try {
            activity.findViewById(R.id.loading)
                .setVisibility(View.VISIBLE);
            activity.findViewById(R.id.scrollView)
                .setVisibility(View.GONE);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            MainApplication.reportException(CalendarFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Reverse of startLoading, with the same exception handling; runs when the calendar finishes a
     * refresh and before a new calendar fragment is shown.
     */
    private static void endLoading(Activity activity) {
        try {
            activity.findViewById(R.id.loading)
                .setVisibility(View.GONE);
            activity.findViewById(R.id.scrollView)
                .setVisibility(View.VISIBLE);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (Exception e) {
            MainApplication.reportException(CalendarFragment.class.getSimpleName(), e);
        }
    }

    /**
     * Reloads the calendar when the sync broadcast arrives. Unlike onRefreshRequested it does not
     * check loadTask, so it starts a new load even while one is running.
     */
    private final BroadcastReceiver refreshReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCalendar();
        }
    };

    /**
     * Opens the event type picker. Each choice runs its record handler, which logs an analytics
     * event and opens the recording screen for currentDate.
     */
    public void showEventTypeDialog() {
        DialogUtils.showEventTypeSelectionDialog(
            getChildFragmentManager(),
            this::onRecordMigraineClick,
            this::onRecordSleepClick,
            this::onRecordDoctorClick
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; the loading views, the broadcast registration and the
        // screens started here all go through it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.r_calendar_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference lets the callbacks of a load that is still running see null and
        // return.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so refresh broadcasts are only handled while
        // the fragment is resumed.
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(activity, refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshCalendar reads currentDate, which onViewCreated has already set, because views
        // are created before the fragment resumes.
        refreshCalendar();
        BroadcastManagers.getLocalBroadcastManager().registerReceiver(
            activity,
            refreshReceiver,
            new IntentFilter("com.garbenor.migraineapp.refresh.sync"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each key is written only when it has a value, so onViewCreated falls back to today and
        // -1 for any key that is absent.
        if (currentDate != null) {
            outState.putSerializable("currentDate", currentDate);
        }
        if (currentMonth != -1) {
            outState.putInt("currentMonth", currentMonth);
        }
    }

    private void loadCalendar(Calendar date) {
        // Each load replaces loadTask, and a finished load clears it: onRefreshRequested starts a
        // load only while none is running.
        loadTask = new ProgressDialogTask(activity) {
            @Override
            protected Object doInBackground2(Object[] params) {
                return createCalendar((Void[]) params);
            }

            // Runs on the background thread. It assembles the callback, the merged day list of the
            // three event sources, the cell factory and the decorators, then builds the calendar
            // fragment for the given month, which onSuccess shows afterwards.
            protected GarbenorCalendarFragment createCalendar(Void... voids) {
                CalendarCallback callback = new CalendarCallback() {

                    @Override
                    public void onCalendarRefreshed() {

                        if (CalendarFragment.this.activity == null) {
                            // the object has been closed;
                            return;
                        }
                        // Hides the loading view that onDataCleared showed.
                        CalendarFragment.endLoading(CalendarFragment.this.activity);


                    }
                    @Override
                    public void onMonthChanged(Calendar date) {
                        if (CalendarFragment.this.activity == null) {
                            // the object has been closed;
                            return;
                        }
                        // The month is counted as year * 12 plus the month field (0-11), so pages
                        // across a year boundary compare in order. While currentMonth is still -1,
                        // any month is greater, so the first report is sent as a next-month
                        // selection.
                        int month = date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH);
                        if (CalendarFragment.this.currentMonth == -1 || month != currentMonth) {
                            if (month > CalendarFragment.this.currentMonth) {
                                Analytics.sendEventToAnalytics(
                                    CalendarFragment.this.activity, "my-calendar-screen-select-next-month");
                            } else if (month < CalendarFragment.this.currentMonth) {
                                Analytics.sendEventToAnalytics(
                                    CalendarFragment.this.activity, "my-calendar-screen-select-previous-month");
                            }
                            // Stored so the next page change compares against it;
                            // onSaveInstanceState keeps it across recreation.
                            CalendarFragment.this.currentMonth = month;
                        }
                    }

                    @Override
                    public void onDayClicked(View view, Date date, List calEvents) {
                        if (CalendarFragment.this.activity == null) {
                            // the object has been closed;
                            return;
                        }
                        Analytics.sendEventToAnalytics(
                            CalendarFragment.this.activity, "my-calendar-screen-select-date");
                        // Fills the list below the calendar and makes this day the currentDate
                        // used by the record buttons.
                        showEvents(date, calEvents);

                    }

                    @Override
                    public void onDataCleared() {
                        if (CalendarFragment.this.activity == null) {
                            // the object has been closed;
                            return;
                        }
                        // The loading view stays up until onCalendarRefreshed hides it.
                        CalendarFragment.startLoading(CalendarFragment.this.activity);

                    }
                };

                MigraineEventSource mes = new MigraineEventSource();
                SleepEventSource ses = new SleepEventSource();
                DoctorShareSource dss = new DoctorShareSource();

                // The three sources are combined in one MergedDayList, and that single list is
                // what the calendar reads its day events from.
                List dls = new ArrayList<>();
                dls.add(mes);
                dls.add(ses);
                dls.add(dss);
                MergedDayList mergedDayList = new MergedDayList(dls);

                // The cell factory inflates each day cell and vd paints the events into it; both
                // are created anew for each load.
                CellFactory cf = getCellViewProvider();
                ViewDecorator vd = getCellViewModifier();;

                // Today is computed once per load and reused by every decorateDay call of that
                // calendar, so the highlighted day only moves on the next load.
                Date today = DateTimeUtils.getDateInCurrentTimeZone(Calendar.getInstance());
                ViewDecorator dateDecorator = (v, d, ce, has, month) -> decorateDay(today, v, d, ce, has, month);

                return GarbenorCalendarFragment.getInstance(
                    callback, mergedDayList, cf, date, vd, dateDecorator,
                    3, R.style.CaldroidDefault, GarbenorCalendarFragment.CalendarViewType.MONTHLY,
                    MigraineService.EXECUTOR);
            }

            @Override
            protected void onSuccess(Object result) {
                loadTask = null;
                showCalendar((GarbenorCalendarFragment) result);
            }


            // Called when a day of month is rendered in calendar
            private View decorateDay(Date clientCurrDate, View decor, Date date, List<CalEvent> events, boolean has, int month) {
                // Fetching child views from view object
                TextView dateText = decor.findViewById(R.id.calendar_day_of_month1);
                LinearLayout layout = decor.findViewById(R.id.calendar_day_container);

                int currentMonth;
                Typeface fontType;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // month is 1-based while Calendar.MONTH is 0-based, hence month - 1. For example,
                // with month 3, a February day (field 1) takes the other-month branch.
                if (calendar.get(Calendar.MONTH) != month - 1) {
                        // The local currentMonth holds a color, not the month count of the field.
                        // Days outside the shown month use the event color when they have events
                        // and the other-month color otherwise, and are bold only when they have
                        // events.
                        currentMonth = has ? getContext().getColor(R.color.calendar_day_with_event) : getContext().getColor(R.color.calendar_day_other_month);
                        fontType = has ? LatoFont.BOLD.getTypeFace() : LatoFont.REGULAR.getTypeFace();
                } else if (!(date.getTime() == clientCurrDate.getTime())) {
                    currentMonth = has ? getContext().getColor(R.color.calendar_day_with_event) : getContext().getColor(R.color.calendar_day_current_month);
                    fontType = has ? LatoFont.BOLD.getTypeFace() : LatoFont.REGULAR.getTypeFace();
                } else {
                    // Today always gets the highlight color and bold text, whether or not it has
                    // events.
                    currentMonth = getContext().getColor(R.color.highlight);
                    fontType = LatoFont.BOLD.getTypeFace();
                }
                dateText.setTextColor(currentMonth);
                dateText.setTypeface(fontType);

                // The cell background marks event days independently of the text color chosen
                // above.
                if (has) {
                    layout.setBackground((getContext().getDrawable(R.drawable.calendar_day_with_event_background)));

                } else {
                    layout.setBackgroundColor(getContext().getColor(R.color.calendar_day_background));
                }

                return decor;
            }
        };
        // Runs on the shared thread pool; the built fragment arrives through onSuccess.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void setupRecycler() {
        // Returns early before the view exists, leaving recyclerView and emptyText unset.
        if (getView() == null) {
            return;
        }
        recyclerView = getView().findViewById(R.id.recycler_view);
        emptyText = getView().findViewById(R.id.empty_list_message);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        // A click maps its position back to the CalEvent of the current adapter and opens it
        // through onEventSelected; long clicks do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(activity, recyclerView, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (adapter != null) {
                    EventAdapter adapter = (EventAdapter) CalendarFragment.this.adapter;
                    CalEvent calEvent = adapter.getItem(position);
                    if (calEvent != null) {
                        onEventSelected(calEvent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // Starts with an empty list so the RecyclerView has an adapter before any day is chosen.
        adapter = new EventAdapter(new ArrayList<>(), new Date());
        recyclerView.setAdapter(adapter);

    }

    private void showEvents(Date date, List<CalEvent> calEvents) {
        showRecords();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The clicked day is stored in UTC so later record buttons and refreshes use it.
        currentDate = DateUtils2.getDateInUTC(calendar);
        if (calEvents != null && !calEvents.isEmpty()) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new EventAdapter(calEvents, date);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            String emptyMessage = MainApplication.getContext().getResources().getString(R.string.emptyRecrodEvent);
            emptyText.setText(emptyMessage);
        }

        recyclerView.setAdapter(adapter);
    }

    private void refreshCalendar() {
        // A GMT calendar matches the UTC currentDate, so the calendar opens on the month of the
        // selected day as seen in UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        calendar.setTime(currentDate);
        loadCalendar(calendar);
    }

    private void showCalendar(GarbenorCalendarFragment fragment) {
        // Nothing is shown if the fragment is not visible; loadTask has already been cleared, so a
        // later refresh loads again.
        if (this.isVisible()) {
            endLoading(activity);
            FragmentTransaction lTransaction = getFragmentManager().beginTransaction();
            lTransaction.replace(R.id.calendar, fragment);
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws after
            // the state has been saved, at the cost of losing this change if the state is
            // restored.
            lTransaction.commitAllowingStateLoss();
            fragment.refreshView();
            // Falls back to today in UTC if nothing has set the selected day yet.
            if (currentDate == null) {
                Calendar date = Calendar.getInstance();
                currentDate = DateUtils2.getDateInUTC(date);
            }
        }
    }
    /**
     * Called after the layout has been inflated; sets up the event list and
     * restores the selected date and month.
     *
     * @param view the inflated layout
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout lLayout = view.findViewById(R.id.calendar_content);
        LayoutTransition lLayoutTransition = lLayout.getLayoutTransition();
        // Layout changes animate only inside calendar_content, not up through its parents.
        lLayoutTransition.setAnimateParentHierarchy(false);
        setupRecycler();
        // A missing key means nothing was saved, so the selection defaults to today in UTC and the
        // month to -1.
        if (savedInstanceState == null || !savedInstanceState.containsKey("currentDate")) {
            currentDate = DateUtils2.getDateInUTC(Calendar.getInstance());
        } else {
            currentDate = (Date) savedInstanceState.get("currentDate");
        }

        if (savedInstanceState == null || !savedInstanceState.containsKey("currentMonth")) {
            currentMonth = -1;
        } else {
            currentMonth = savedInstanceState.getInt("currentMonth");
        }
    }


    private void onEventSelected(CalEvent event) {
        // Dispatches on the type of the object behind the CalEvent. Migraines open the summary
        // screen through a command, sleep events open the daily record screen with a slide
        // animation, and doctor shares open the report sharing screen; any other type is ignored.
        Object ob = event.getUnderlying();
        if (ob instanceof MigraineEvent) {
            MigraineEvent me = (MigraineEvent)ob;
            Analytics.sendEventToAnalytics(activity, "my-calendar-screen-select-migraine");
            CommandFactory.getInstance().createScreenWithExtrasCommand(
                activity,
                "MigraineSummaryScreen",
                MigraineWizardIntents.createStartExtras(me.getClientId(), RNMigraineSummaryActivity.StartSource.OTHER, false)
            ).execute();
        } else {
            ob = event.getUnderlying();
            if (ob instanceof  SleepEvent) {
                SleepEvent se = (SleepEvent)ob;
                Analytics.sendEventToAnalytics(activity, "my-calendar-screen-select-sleep");
                startActivity(
                    DailyRecordActivity.createStartIntent(activity, se.getClientId()));
                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_from_left);
            } else {
                ob = event.getUnderlying();
                if (ob instanceof  DoctorShareRequest) {
                    DoctorShareRequest dsr = (DoctorShareRequest)ob;
                    Analytics.sendEventToAnalytics(activity, "my-calendar-screen-select-doctor");
                    startActivity(
                        ReportSharingActivity.createStartIntent(activity, dsr.getId()));
                }
            }
        }
    }
    /**
     * Shows the list and hides the empty message, each only if its view is found; showEvents then
     * decides the final state.
     */
    private void showRecords() {
        if (getView() == null) {
            return;
        }
        View llEmpty = getView().findViewById(R.id.empty_list_message);
        if (llEmpty != null) {
            llEmpty.setVisibility(View.GONE);
        }
        View view = getView().findViewById(R.id.recycler_view);
        if (view != null ) {
            view.setVisibility(View.VISIBLE);
        }
    }


    private void onRecordMigraineClick(View v) {
        Analytics.sendEventToAnalytics(activity, "my-calendar-click-record-migraine");
        openRecordWizard();
    }
    /**
     * Builds the decorator that paints events into an existing cell: one pair made of the cell's
     * CellCustomView and a new CalendarEventPainter, wrapped with the day-number decorator.
     */
    private static ViewDecorator getCellViewModifier() {
        CalendarEventPainter painter = new CalendarEventPainter();
        CellViewProvider cpv = v -> (CellCustomView) v.findViewById(R.id.customCellView);
        ViewDecorator viewDecorator = getDatePartModifier();
        List<Tuple<CellViewProvider, EventDrawer>> painters = new ArrayList<>();
        painters.add(new Tuple<>(cpv, painter));
        return new EventViewDecorator(painters, viewDecorator);
    }

    /**
     * Uses the same painter pair as getCellViewModifier, plus a factory that inflates
     * perloid_custom_calendar_cell through the application context without attaching it to the
     * parent.
     */
    private static CellFactory getCellViewProvider() {
        CalendarEventPainter painter = new CalendarEventPainter();
        CellViewProvider cpv = v -> (CellCustomView) v.findViewById(R.id.customCellView);
        CellFactory scvp = (v, d, e, h, m) ->
            { LayoutInflater inflater = (LayoutInflater)MainApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);return inflater.inflate(R.layout.perloid_custom_calendar_cell, v, false);};
        ViewDecorator viewDecorator = getDatePartModifier();
        List<Tuple<CellViewProvider, EventDrawer>> painters = new ArrayList<>();
        painters.add(new Tuple<>(cpv, painter));
        return new EventCellFactory(painters, scvp, viewDecorator);
    }

    private static ViewDecorator getDatePartModifier() {
        return  new DayCellDecorator();
    }


    private void onRecordSleepClick(View v) {
        Analytics.sendEventToAnalytics(activity, "my-calendar-click-record-sleep");
        // The daily record screen receives the selected day as a UTC calendar.
        Calendar currentSelectedDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        currentSelectedDate.setTime(currentDate);
        startActivity(DailyRecordActivity.createStartIntent(activity,
            currentSelectedDate));
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_from_left);
    }

    private void onRecordDoctorClick(View v) {
        Analytics.sendEventToAnalytics(activity, "my-calendar-click-record-doctor");
        startActivity(ReportSharingActivity.createStartIntent(activity, currentDate));
    }
    private void openRecordWizard() {
        // The selected day is read in UTC, then its year, month and day are copied onto a
        // local-time calendar that keeps the current local clock time. So a record for UTC day 15
        // starts on local day 15, whatever the time zone offset.
        Calendar currentSelectedDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
        currentSelectedDate.setTime(currentDate);

        Calendar currentDate = Calendar.getInstance();
        currentDate.set(Calendar.YEAR, currentSelectedDate.get(Calendar.YEAR));
        currentDate.set(Calendar.MONTH, currentSelectedDate.get(Calendar.MONTH));
        currentDate.set(Calendar.DATE, currentSelectedDate.get(Calendar.DATE));
        final Bundle extras = new Bundle();
        // The day is passed as milliseconds under ACTIVITY_SPECIFIC_EXTRA_DATA.
        extras.putSerializable("ACTIVITY_SPECIFIC_EXTRA_DATA", currentDate.getTimeInMillis());
        // The wizard is started off the calling thread, on MigraineService.EXECUTOR.
        new ProgressDialogTask(CalendarFragment.this.activity) {
            @Override
            protected Object doInBackground2(Object[] params) {
                return startWizard((Void[]) params);
            }

            protected Void startWizard(Void... voids) {
                MigraineWizard wizard =
                    MigraineWizard.getWizard();
                wizard.startWizardWithBundle(CalendarFragment.this.activity, false, extras);
                return null;
            }

            @Override
            protected void onSuccess(Object result) {
                onWizardFinished((Void) result);
            }

            protected void onWizardFinished(Void aVoid) {

            }
        }.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }
}
