/*
 * Drives a screen that creates or edits one doctor visit record. onCreate reads either an event id
 * or a default day from the launching intent, then binds the widgets and the toolbar. onResume
 * loads the event once, either from the service or as a fresh all-day record, and populateViews
 * copies it into the widgets and sets the loaded flag. Pickers and text fields change only the
 * widgets; updateEventFromViews copies them back into the shared event field just before saving or
 * saving instance state. Loading, saving, deleting and existence checks run as ProgressAsyncTask
 * jobs on MigraineService.EXECUTOR.
 */
package com.garbenor.migraineapp.view.activity;

import res.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;

import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DialogHelper;
import com.garbenor.migraineapp.util.KeyboardUtils;
import com.garbenor.migraineapp.view.util.ProgressAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.TranslationUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import services.common.ValidatedEntity;
import services.event.EventType;
import services.medication.Doctor;
import services.medication.DoctorEvent;
import services.medication.DoctorType;

import listeners.OnDateSetListener;
import listeners.OnDialogButtonListener;
import listeners.OnSpinnerSelectedListener;
import listeners.OnTimeSetListener;

import toast.ToastHelper;

import utils.DateUtils;
import utils.StringUtils;

public class DoctorEventRecordActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = DoctorEventRecordActivity.class.getName();
    /**
     * Intent extra and saved-state key for the client id of the event to edit; when it is absent
     * or empty, the screen creates a new event.
     */
    private static final String EVENT_ID = "EVENT_ID";
    /**
     * Intent extra and saved-state key for the Calendar whose day a new event starts on; it is
     * only read when no event id is given.
     */
    private static final String DEFAULT_DATE = "DEFAULT_DATE";
    /**
     * Saved-state key for the whole serialized event, written only once the event has been loaded
     * into the views.
     */
    private static final String EVENT_STATE = "EVENT_STATE";

    /**
     * Null or empty means create mode; this decides the toolbar title, whether the delete button
     * shows, and whether initEvent queries the service.
     */
    private String eventId;
    private Calendar defaultDate;
    /**
     * Shared by the pickers and by every background task; it stays null until initEvent or
     * onRestoreInstanceState sets it.
     */
    private DoctorEvent event;
    /**
     * Set only by populateViews; it keeps onResume from reloading and overwriting the user's
     * edits, and it selects what onSaveInstanceState writes.
     */
    private boolean loaded;
    private TextView dateView;
    private TextView timeView;
    private ImageButton timeClearButton;
    private TextView doctorTypeView;
    private TextView saveButton;
    private EditText treatmentEdit;
    private EditText notesEdit;
    /**
     * Kept so that a second tap does not stack another dialog and so that onPause can dismiss it.
     */
    private Dialog deleteDialog;

    /**
     * Builds the launch intent for editing an existing event, identified by its client id.
     */
    public static Intent createIntent(Context context, String eventId) {
        Intent intent = new Intent(context, DoctorEventRecordActivity.class);
        intent.putExtra(EVENT_ID, eventId);
        return intent;
    }

    /**
     * Builds the launch intent for a new event; Calendar is Serializable, so it travels as an
     * extra.
     */
    public static Intent createIntent(Context context, Calendar defaultDate) {
        Intent intent = new Intent(context, DoctorEventRecordActivity.class);
        intent.putExtra(DEFAULT_DATE, defaultDate);
        return intent;
    }

    /**
     * Edit mode fetches the event in the background and fills the views from the task callback;
     * create mode builds an all-day event synchronously and fills the views at once.
     */
    private void initEvent() {
        if (!StringUtils.isNullOrEmpty(eventId)) {
            new ProgressAsyncTask<String, Void, DoctorEvent>(this) {
                @Override
                protected DoctorEvent doInBackground2(String... ids) {
                    return MigraineServiceFactory.getMigraineService().findDoctorEvent(ids[0]);
                }

                @Override
                protected void onSuccess(DoctorEvent event) {
                    DoctorEventRecordActivity.this.event = event;
                    // Views are touched or the screen is closed only while isVisible() reports
                    // true; the event field is stored either way.
                    if (DoctorEventRecordActivity.this.isVisible()) {
                        // A null lookup result means no event exists for this id, so the screen
                        // closes instead of showing empty fields.
                        if (event == null) {
                            DoctorEventRecordActivity.this.finish();
                        } else {
                            populateViews(event);
                        }
                    }
                }

                @Override
                public void onError(Exception ex) {
                    // The base error handling runs first; the screen then closes because there is
                    // nothing to edit.
                    super.onError(ex);
                    if (DoctorEventRecordActivity.this.isVisible()) {
                        DoctorEventRecordActivity.this.finish();
                    }
                }
            }.executeOnExecutor(MigraineService.EXECUTOR, eventId);
        } else {
            // Create an empty instance.
            event = new DoctorEvent();
            Date now = new Date();
            event.setCreationTime(now);
            event.setLastModifiedTime(now);
            event.setUserId(MigraineServiceFactory.getMigraineService().getUserId());
            // Start at midnight of the default date, lasting one day.
            Calendar calendar = Calendar.getInstance();
            // Only the year, month and day of defaultDate are copied, read in its own zone, into a
            // device-zone calendar at 00:00:00.000. For example, day D at 16:30 becomes day D at
            // midnight.
            calendar.set(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                    defaultDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            event.setType(EventType.DATE);
            event.setStartTime(calendar.getTime());
            // The offset is taken at the start instant itself, and the end offset is taken
            // separately, because a daylight-saving change inside the day can make the two differ.
            event.setTimeZone(calendar.getTimeZone().getOffset(event.getStartTime().getTime()));
            // Adding one calendar day, rather than a fixed span of milliseconds, keeps the end at
            // the next local midnight on 23- or 25-hour days.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            event.setEndTime(calendar.getTime());
            event.setEndTimeZone(calendar.getTimeZone().getOffset(event.getEndTime().getTime()));
            populateViews(event);
        }
    }

    /**
     * Every listener is this activity, so all clicks route through onClick; the toolbar buttons
     * are wired in setupToolbar.
     */
    private void setListeners() {
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        timeClearButton.setOnClickListener(this);
        doctorTypeView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, otherwise findViewById returns null for these ids.
     */
    private void bindViews() {
        dateView = (TextView) findViewById(R.id.doctor_event_date_view);
        timeView = (TextView) findViewById(R.id.doctor_event_time_view);
        timeClearButton = (ImageButton) findViewById(R.id.doctor_event_time_clear_button);
        doctorTypeView = (TextView) findViewById(R.id.doctor_type);
        treatmentEdit = (EditText) findViewById(R.id.doctor_event_treatment_edit);
        notesEdit = (EditText) findViewById(R.id.doctor_event_notes_edit);
        saveButton = (TextView) findViewById(R.id.doctor_event_save_button);
    }

    /**
     * Runs on the shared executor; the widgets are copied into the event immediately before
     * recordDoctorEvent is called, so unsaved edits are included.
     */
    private void saveEvent() {
        new ProgressAsyncTask<Void, Void, ValidatedEntity>(this) {
            @Override
            protected ValidatedEntity doInBackground2(Void... params) {
                AnalyticsTracker.sendEventToAnalytics(DoctorEventRecordActivity.this,
                        "record-doctor-event-click-confirm");
                updateEventFromViews();
                // The service answers with a ValidatedEntity, and its validity decides the outcome
                // in onSuccess.
                return MigraineServiceFactory.getMigraineService().recordDoctorEvent(event);
            }

            @Override
            protected void onSuccess(ValidatedEntity result) {
                // A valid result shows a toast and closes the screen. An invalid one shows the
                // translated validation message and keeps the screen open so the user can correct
                // the input.
                if (result.isValid()) {
                    ToastHelper.getToastInstance(DoctorEventRecordActivity.this,
                            DoctorEventRecordActivity.this.getString(R.string.doctor_visit_saved),
                            Toast.LENGTH_SHORT).show();
                    DoctorEventRecordActivity.this.finish();
                } else {
                    ToastHelper.getToastInstance(DoctorEventRecordActivity.this,
                            TranslationUtils.getTranslatedTextForDoctorEvent(result),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex) {
                // A NotPersistedException is reported and replaced by an existence check on the
                // event's client id; any other exception gets the base handling.
                if (ex instanceof NotPersistedException) {
                    MainApplication.reportException(TAG, ex);
                    // check whether the event has been deleted
                    checkEventExists(event != null ? event.getClientId() : null);
                } else {
                    super.onError(ex);
                }
            }
        }.executeOnExecutor(MigraineService.EXECUTOR);
    }

    /**
     * The dialog opens on the date currently displayed, because parseDate reads the label into
     * cal; reopening the picker therefore starts on the last chosen day.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(parseDate(dateView.getText().toString(), cal));
        DialogHelper.showDatePickerDialog(this, getString(R.string.cancel),
                getString(R.string.done), true, cal, new OnDateSetListener() {
                    @Override
                    public void onDateChanged(Calendar c) {
                    }

                    @Override
                    public void onDateSet(Calendar c) {
                        // Only the label changes here; the event itself is updated from the label
                        // when it is saved.
                        dateView.setText(formatDate(c));
                    }
                });
    }

    private void showDeleteConfirmation() {
        // Returning while the dialog is showing prevents a second dialog from opening on a
        // repeated tap.
        if (deleteDialog != null && deleteDialog.isShowing()) return;
        deleteDialog = DialogHelper.showAlertDialogVerticalButton(this,
                getString(R.string.delete_doctor_event_message_header),
                getString(R.string.delete_doctor_event_message_body), null,
                getString(R.string.delete_doctor_event_confirm),
                getString(R.string.delete_doctor_event_cancel), true, new OnDialogButtonListener() {
                    @Override
                    public void onNegativeClick() {
                    }

                    @Override
                    public void onPositiveClick() {
                        new ProgressAsyncTask<Void, Void, Void>(DoctorEventRecordActivity.this) {
                            @Override
                            protected Void doInBackground2(Void... params) {
                                AnalyticsTracker.sendEventToAnalytics(DoctorEventRecordActivity.this,
                                        "record-doctor-event-click-delete");
                                // Deletes the event held in the field; this is reachable only in
                                // edit mode, because setupToolbar hides the delete button and
                                // leaves it unwired otherwise.
                                MigraineServiceFactory.getMigraineService().deleteDoctorEvent(event);
                                return null;
                            }

                            @Override
                            protected void onSuccess(Void result) {
                                ToastHelper.getToastInstance(DoctorEventRecordActivity.this,
                                        DoctorEventRecordActivity.this.getString(R.string.doctor_visit_deleted),
                                        Toast.LENGTH_SHORT).show();
                                DoctorEventRecordActivity.this.finish();
                            }
                        }.executeOnExecutor(MigraineService.EXECUTOR);
                    }

                    @Override
                    public void onNeutralClick() {
                    }
                });
    }

    private void showDoctorTypePicker() {
        // The picker position is used both as an index into these names and into
        // DoctorType.values(). The map's value order must match enum declaration order. The picker
        // opens once the event is loaded; an event without a doctor gets an empty one.
        if (event == null) return;
        if (event.getDoctor() == null) event.setDoctor(new Doctor());
        final List<String> items = new ArrayList<>(
                DoctorType.getLocalizedNames(Locale.getDefault()).values());
        DialogHelper
                .showSpinnerPickerDialog(this, getString(R.string.doctor_type_selection_title),
                        getString(R.string.doctor_type_selection_prompt),
                        getString(R.string.cancel), getString(R.string.done), true, items,
                        event.getDoctor().getDoctorType() == null
                                ? 0
                                : event.getDoctor().getDoctorType().ordinal(),
                        new OnSpinnerSelectedListener() {
                            @Override
                            public void onItemChanged(int position) {
                            }

                            @Override
                            public void onItemSelected(int position) {
                                event.getDoctor().setDoctorType(DoctorType.values()[position]);
                                doctorTypeView.setText(items.get(position));
                            }
                        }, false);
    }

    /**
     * The all-day label text is itself the marker for all-day events, because updateEventFromViews
     * and parseDateTime compare the time label against this exact string.
     */
    private void clearTime() {
        timeView.setText(getString(R.string.all_day_event));
        timeClearButton.setVisibility(View.GONE);
    }

    private void showTimePicker() {
        Calendar cal = Calendar.getInstance();
        // Combines the shown date and time labels; an all-day label is turned into 09:00 by
        // parseDateTime, so the picker starts there.
        cal.setTime(parseDateTime(dateView.getText().toString(), timeView.getText().toString(), cal));
        DialogHelper.showTimePickerDialog(this, getString(R.string.cancel),
                getString(R.string.done), true, cal, new OnTimeSetListener() {
                    @Override
                    public void onTimeChanged(int hour, int minute) {
                    }

                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // This is a fresh calendar for the current moment; only its hour and
                        // minute matter, because only the time is formatted into the label.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);
                        timeView.setText(formatTime(cal));
                        timeClearButton.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Parses with the long date format on the given calendar, so the text is read in that
     * calendar's zone. If parsing fails, the not-found toast is shown and the screen finishes, but
     * the current time is still returned so that callers can continue.
     */
    private Date parseDate(String dateStr, Calendar cal) {
        try {
            DateFormat df = getDateFormat();
            df.setCalendar(cal);
            return df.parse(dateStr);
        } catch (ParseException e) {
            showEventNotFound();
            return new Date();
        }
    }

    private Date parseDateTime(String dateStr, String timeStr, Calendar cal) {
        // An all-day label has no time to parse, so 09:00 is substituted, formatted with the same
        // time format that the parser expects.
        if (timeStr.equals(getString(R.string.all_day_event))) {
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            timeStr = formatTime(cal);
        }
        try {
            DateFormat df = getDateTimeFormat();
            df.setCalendar(cal);
            Date date = df.parse(dateStr + " " + timeStr);
            // The check compares against the literal "00:00", so it applies only when the time
            // format renders midnight in that form.
            if (date != null && timeStr.equals("00:00")) {
                // Nudge midnight forward by one second.
                date.setTime(date.getTime() + 1000);
            }
            return date;
        } catch (ParseException e) {
            // A parse failure here is wrapped unchecked instead of falling back, unlike in
            // parseDate.
            throw new RuntimeException(e);
        }
    }

    /**
     * Both branches parse on a calendar built from the event's current start time and stored
     * offset, so the labels are read in the event's own zone.
     */
    private void updateEventFromViews() {
        if (timeView.getText().toString().equals(getString(R.string.all_day_event))) {
            event.setType(EventType.DATE);
            Date startDate = parseDate(dateView.getText().toString(),
                    DateUtils.getCalendar(event.getStartTime(), event.getTimeZone()));
            event.setStartTime(startDate);
            // An all-day event ends 86,400,000 ms (24 hours) after its start; for example, a start
            // at 00:00 gives an end at 00:00 the next day on a normal day.
            event.setEndTime(new Date(startDate.getTime() + 86400000L));
        } else {
            event.setType(EventType.INSTANT);
            Date startTime = parseDateTime(dateView.getText().toString(),
                    timeView.getText().toString(),
                    DateUtils.getCalendar(event.getStartTime(), event.getTimeZone()));
            event.setStartTime(startTime);
            // An instant event ends one millisecond after it starts.
            event.setEndTime(new Date(startTime.getTime() + 1));
        }
        // Text is trimmed first, so fields holding only whitespace are stored as null, the same as
        // empty ones.
        String treatment = treatmentEdit.getText().toString().trim();
        event.setTreatment(treatment.isEmpty() ? null : treatment);
        String notes = notesEdit.getText().toString().trim();
        event.setNotes(!notes.isEmpty() ? notes : null);
    }

    private void populateViews(DoctorEvent event) {
        // The calendar uses the event's stored offset, so the date and time appear as they were
        // recorded, whatever the device's zone.
        Calendar cal = DateUtils.getCalendar(event.getStartTime(), event.getTimeZone());
        dateView.setText(formatDate(cal));
        if (event.getType() == EventType.INSTANT) {
            timeView.setText(formatTime(cal));
            timeClearButton.setVisibility(View.VISIBLE);
        } else {
            timeView.setText(getString(R.string.all_day_event));
            timeClearButton.setVisibility(View.GONE);
        }
        // When the doctor or the doctor type is missing, the label keeps whatever text the layout
        // gave it.
        if (event.getDoctor() != null && event.getDoctor().getDoctorType()
                != null) {
            doctorTypeView.setText(DoctorType.getLocalizedNames(Locale.getDefault())
                    .get(event.getDoctor().getDoctorType()));
        }
        treatmentEdit.setText(event.getTreatment());
        notesEdit.setText(event.getNotes());
        // Marks the screen as holding user-editable state, which onResume and onSaveInstanceState
        // depend on.
        loaded = true;
    }

    /**
     * A null or empty id skips the check. Otherwise the lookup runs in the background, and only a
     * missing event triggers the analytics event and the deleted-record dialog; errors are only
     * reported.
     */
    private void checkEventExists(String clientId) {
        if (StringUtils.isNullOrEmpty(clientId)) {
            return;
        }
        new ProgressAsyncTask<String, Void, Boolean>(this) {
            @Override
            protected Boolean doInBackground2(String... params) {
                DoctorEvent event =
                        MigraineServiceFactory.getMigraineService().findDoctorEvent(params[0]);
                return event != null;
            }

            @Override
            protected void onSuccess(Boolean existed) {
                if (!existed) {
                    // event does not exist
                    AnalyticsTracker.sendEventToAnalytics(DoctorEventRecordActivity.this,
                            "record-deleted-doctor-event");
                    DialogHelper.showConfirmDeletedSyncableErrorDialog(
                            DoctorEventRecordActivity.this);
                }
            }

            @Override
            public void onError(Exception ex) {
                MainApplication.reportException(TAG, ex);
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, clientId);
    }

    /**
     * Closes the screen after the toast, so callers such as parseDate should not expect the
     * activity to stay usable.
     */
    private void showEventNotFound() {
        ToastHelper.getToastInstance(this, getString(R.string.event_not_found), Toast.LENGTH_SHORT)
                .show();
        finish();
    }

    private String formatDate(Calendar cal) {
        DateFormat df = getDateFormat();
        df.setCalendar(cal);
        return df.format(cal.getTime());
    }

    private String formatTime(Calendar cal) {
        DateFormat df = getTimeFormat();
        df.setCalendar(cal);
        return df.format(cal.getTime());
    }

    /**
     * The long date format follows the device locale; parseDate and formatDate share it, so labels
     * written by one can be read back by the other.
     */
    private DateFormat getDateFormat() {
        return android.text.format.DateFormat.getLongDateFormat(this);
    }

    /**
     * Joins the date and time patterns with a single space, matching how parseDateTime joins the
     * two label strings before parsing. The casts assume that both Android formats are
     * SimpleDateFormat.
     */
    private DateFormat getDateTimeFormat() {
        SimpleDateFormat df = (SimpleDateFormat) getDateFormat();
        SimpleDateFormat tf = (SimpleDateFormat) getTimeFormat();
        return new SimpleDateFormat(df.toPattern() + ' ' + tf.toPattern(), Locale.getDefault());
    }

    private DateFormat getTimeFormat() {
        return android.text.format.DateFormat.getTimeFormat(this);
    }

    /**
     * Relies on eventId already being set by onCreate, because the title and the delete button's
     * visibility depend on it.
     */
    private void setupToolbar() {
        getSupportActionBar().setCustomView(R.layout.toolbar_darkgrey);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar()
                .r(getResources().getDrawable(R.drawable.transparent));
        RelativeLayout toolbarUpButton = (RelativeLayout) findViewById(R.id.home_tool_upbutton);
        toolbarUpButton.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.mytitle);
        if (StringUtils.isNullOrEmpty(eventId)) {
            title.setText(R.string.doctor_event_create_title);
        } else {
            title.setText(R.string.doctor_event_edit_title);
        }
        title.setTypeface(AsapFont.BOLD.getTypeFace());
        LinearLayout deleteButton = (LinearLayout) findViewById(R.id.episode_delete_button);
        if (StringUtils.isNullOrEmpty(eventId)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            ImageView deleteIcon = (ImageView) findViewById(R.id.btn_delete);
            deleteIcon.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the delete container and its icon lead to the same confirmation dialog.
        int id = v.getId();
        if (id == R.id.home_tool_upbutton) {
            onBackPressed();
        } else if (id == R.id.episode_delete_button || id == R.id.btn_delete) {
            showDeleteConfirmation();
        } else if (id == R.id.doctor_event_date_view) {
            showDatePicker();
        } else if (id == R.id.doctor_event_time_view) {
            showTimePicker();
        } else if (id == R.id.doctor_event_time_clear_button) {
            clearTime();
        } else if (id == R.id.doctor_type) {
            showDoctorTypePicker();
        } else if (id == R.id.doctor_event_save_button) {
            saveEvent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retrieve instance variables.
        Intent intent = getIntent();
        eventId = intent.getStringExtra(EVENT_ID);
        // An "eventId" inside the nested "LaunchOptionsIntentName" bundle takes precedence over
        // the EVENT_ID extra.
        Bundle b = intent.getExtras().getBundle("LaunchOptionsIntentName");
        if (b != null && b.get("eventId") != null) {
            eventId = (String) b.get("eventId");
        }
        // With no default date in the intent, the fallback is today's date converted to UTC
        // through DateUtils, held in a GMT calendar.
        if (StringUtils.isNullOrEmpty(eventId)) {
            defaultDate = (Calendar) intent.getSerializableExtra(DEFAULT_DATE);
            if (defaultDate == null) {
                defaultDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"));
                defaultDate.setTime(DateUtils.getDateInUTC(Calendar.getInstance()));
            }
        }
        // The layout must be set before bindViews, and setupToolbar must follow both, since it
        // finds toolbar views and reads eventId.
        setContentView(R.layout.activity_doctor_event_record);
        bindViews();
        setListeners();
        setupToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this);
        // Dismissing here keeps the dialog from outliving the paused screen.
        if (deleteDialog != null && deleteDialog.isShowing()) deleteDialog.dismiss();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restored serialized event replaces anything loaded earlier, and populateViews sets
        // loaded, so the following onResume does not query the service again.
        eventId = savedInstanceState.getString(EVENT_ID);
        DoctorEvent roughEvent = (DoctorEvent) savedInstanceState.getSerializable(EVENT_STATE);
        if (roughEvent != null) {
            event = roughEvent;
            populateViews(roughEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only until an event has been shown; later resumes keep the user's unsaved edits in
        // the widgets.
        if (!loaded) {
            initEvent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the minimal information needed to reconstruct ourselves.
        if (loaded) {
            updateEventFromViews();
            outState.putSerializable(EVENT_STATE, event);
        } else {
            outState.putString(EVENT_ID, eventId);
            if (defaultDate != null) {
                outState.putSerializable(DEFAULT_DATE, defaultDate);
            }
        }
        super.onSaveInstanceState(outState);
    }
}
