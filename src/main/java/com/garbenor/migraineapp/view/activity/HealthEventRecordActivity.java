/*
 * Screen for creating or editing one health event of a single type (treatment, medical condition,
 * period or other event), chosen by the two intent factories. onCreate shapes the form for that
 * type. onResume then calls loadEvent, which either fetches the event by id on
 * MigraineService.EXECUTOR or builds a new one starting today, and populateInputs copies it into
 * the views and sets dataLoaded. The healthEvent field is the model every method shares: date
 * pickers and the end-time toggle write into it directly, while text fields are copied in by
 * updateEventFromInputs just before saving or saving instance state. Save, delete and the
 * deleted-elsewhere check each run as a ProgressAsyncTask, and save and delete close the screen on
 * success.
 */
package com.garbenor.migraineapp.view.activity;

import databinding.HealthEventRecordBinding;

import resources.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import com.garbenor.migraineapp.util.ChatIntentHelper;
import com.garbenor.migraineapp.util.DialogHelper;
import com.garbenor.migraineapp.util.DurationTextUtils;
import com.garbenor.migraineapp.util.KeyboardUtils;
import com.garbenor.migraineapp.view.adapter.EntityAutoCompleteAdapter;
import com.garbenor.migraineapp.view.util.ProgressAsyncTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.TranslationUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import toast.ToastHelper;

import services.common.ValidatedEntity;
import services.migraine.Medication;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;

import listeners.OnDateSetListener;
import listeners.OnDialogButtonListener;

import utils.DateUtils;
import utils.StringUtils;

public class HealthEventRecordActivity extends BaseActivity
        implements View.OnClickListener {
    public static final String TAG = HealthEventRecordActivity.class.getName();

    /**
     * Intent extra keys. PARAM_ID and PARAM_TYPE are also reused as bundle keys by
     * onSaveInstanceState before the event has loaded, while SAVED_STATE holds the whole
     * serialized event once it has.
     */
    private static final String PARAM_ID = "EVENT_ID";
    private static final String PARAM_TYPE = "EVENT_TYPE";
    private static final String SAVED_STATE = "EVENT_STATE";

    /**
     * Calendars behind the date pickers and the on-screen date text. populateInputs sets them from
     * the event's stored times and zones, or to the current moment when a time is missing.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    /**
     * Formats for the two halves of each date display, month-and-day and year, built with the
     * default locale in initDateFormats.
     */
    private DateFormat dayFormat;
    private DateFormat yearFormat;

    private String eventId;
    private HealthEvent healthEvent;
    private HealthEventType eventType;
    /**
     * The currently shown delete confirmation, kept so showDeleteConfirmDialog does not open a
     * second one and onPause can dismiss it.
     */
    private Dialog dialog;
    /**
     * Set only by populateInputs. While false, onResume loads the event again and
     * onSaveInstanceState saves just the id and type instead of the event.
     */
    private boolean dataLoaded;
    private HealthEventRecordBinding binding;

    /**
     * Intent for editing an existing event. type must be the name of a HealthEventType constant,
     * because onCreate passes it to valueOf.
     */
    public static Intent createIntent(Context from, String eventId, String type) {
        Intent intent = new Intent(from, HealthEventRecordActivity.class);
        intent.putExtra(PARAM_ID, eventId);
        intent.putExtra(PARAM_TYPE, type);
        return intent;
    }

    /**
     * Intent for recording a new event; with no id, loadEvent builds a fresh event instead of
     * fetching one.
     */
    public static Intent createIntent(Context from, String type) {
        Intent intent = new Intent(from, HealthEventRecordActivity.class);
        intent.putExtra(PARAM_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        eventId = intent.getStringExtra(PARAM_ID);
        // Enum valueOf throws when the extra is null or names no constant, so every caller must
        // supply a valid type name.
        eventType = HealthEventType.valueOf(intent.getStringExtra(PARAM_TYPE));

        binding = HealthEventRecordBinding.inflate(getLayoutInflater());
        View content = binding.getRoot();
        setContentView(content);

        // The formats must exist before populateInputs runs, and the form is shaped for the type
        // here, before any event data arrives in onResume.
        initDateFormats();
        setClickListeners();
        setupToolbar();
        setupFormForType();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and dismisses an open delete confirmation so neither stays up while
        // the activity is paused.
        KeyboardUtils.hideKeyboard(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // These keys are present only when state was saved before the event loaded. A saved null
        // type finishes the screen instead of passing null to valueOf.
        if (savedInstanceState.containsKey(PARAM_ID)) {
            eventId = savedInstanceState.getString(PARAM_ID);
        }
        if (savedInstanceState.containsKey(PARAM_TYPE)) {
            String tempType = savedInstanceState.getString(PARAM_TYPE);
            if (tempType == null) {
                finish();
            } else {
                eventType = HealthEventType.valueOf(tempType);
            }
        }
        HealthEvent restoredHealthEvent = null;
        if (savedInstanceState.containsKey(SAVED_STATE)) {
            restoredHealthEvent = (HealthEvent) savedInstanceState.getSerializable(SAVED_STATE);
        }
        // Restoring a saved event fills the form and sets dataLoaded, so the following onResume
        // skips the reload and unsaved edits survive recreation.
        if (restoredHealthEvent != null) {
            healthEvent = restoredHealthEvent;
            populateInputs(healthEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume, and again on later resumes until a load has reached
        // populateInputs, for example after a fetch that completed while the screen was not
        // visible.
        if (!dataLoaded) {
            loadEvent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Text inputs are copied into the event first, so the serialized copy includes typed but
        // unsaved values.
        if (dataLoaded) {
            updateEventFromInputs();
            outState.putSerializable(SAVED_STATE, healthEvent);
        } else {
            outState.putString(PARAM_ID, eventId);
            outState.putString(PARAM_TYPE, eventType.name());
        }

        super.onSaveInstanceState(outState);
    }

    private void saveHealthEvent() {
        // The name is required for every type except PERIOD, whose name field is hidden and whose
        // title is filled in by updateEventFromInputs.
        boolean fieldNotFilled = binding.nameInput.getText().toString().trim().isEmpty();
        if (fieldNotFilled && !eventType.equals(HealthEventType.PERIOD)) {
            String errorMsg = String.format(getResources().getString(R.string.field_cannot_be_empty_message), getEventTypeLabel(eventType));
            ToastHelper.getToastInstance(this, errorMsg, Toast.LENGTH_LONG).show();
            return;
        }
        KeyboardUtils.hideKeyboard(this);

        // Input values are copied into the event inside the background step, right before
        // recordHealthEvent. The returned ValidatedEntity's isValid decides between closing with a
        // confirmation toast and showing the translated validation message.
        new ProgressAsyncTask<Void, ValidatedEntity, ValidatedEntity>(this) {
            @Override
            protected ValidatedEntity doInBackground2(Void... params) {
                AnalyticsTracker.sendEventToAnalytics(HealthEventRecordActivity.this, "record-health-event-click-confirm");
                updateEventFromInputs();
                MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                return migraineService.recordHealthEvent(healthEvent);
            }

            @Override
            protected void onSuccess(ValidatedEntity result) {
                if (result.isValid()) {
                    ToastHelper.getToastInstance(HealthEventRecordActivity.this, getString(R.string.toast_health_event_record_saved), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    ToastHelper.getToastInstance(HealthEventRecordActivity.this, TranslationUtils.getTranslatedTextForHealthEvent(result),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception ex) {
                // A NotPersistedException leads to a lookup of whether the event was deleted
                // elsewhere; all other errors get the default ProgressAsyncTask handling.
                if (ex instanceof NotPersistedException) {
                    MainApplication.reportException(TAG, ex);
                    checkEventDeleted(healthEvent != null ? healthEvent.getClientId() : null);
                } else {
                    super.onError(ex);
                }
            }
        }.executeOnExecutor(MigraineService.EXECUTOR);
    }

    private void showDeleteConfirmDialog() {
        // Ignores repeated taps while a confirmation is already open.
        if (dialog != null && dialog.isShowing()) return;

        dialog = DialogHelper.showAlertDialogVerticalButton(this, getString(R.string.delete_hud_label),
                getString(R.string.delete_health_event_confirm_message),
                null,
                getString(R.string.positive_button_label),
                getString(R.string.negative_button_label),
                true,
                new OnDialogButtonListener() {
                    @Override
                    public void onConfirm() {
                        // On confirm the event is deleted in the background and the screen closes
                        // with a toast; cancelling only records an analytics event.
                        new ProgressAsyncTask<Void, Void, Void>(HealthEventRecordActivity.this) {
                            @Override
                            protected Void doInBackground2(Void... params) {
                                AnalyticsTracker.sendEventToAnalytics(HealthEventRecordActivity.this, "record-health-event-click-delete");
                                MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                                migraineService.deleteHealthEvent(healthEvent);
                                return  null;
                            }

                            @Override
                            protected void onSuccess(Void result) {
                                ToastHelper.getToastInstance(HealthEventRecordActivity.this, getString(R.string.toast_health_event_record_deleted), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }.executeOnExecutor(MigraineService.EXECUTOR);
                    }

                    @Override
                    public void onDismiss() {
                        // do nothing
                    }

                    @Override
                    public void onCancel() {
                        AnalyticsTracker.sendEventToAnalytics(HealthEventRecordActivity.this, "record-health-event-cancel-delete");
                    }
                });
    }

    /**
     * Opens the picker on endCalendar and applies the picked date through updateEndTime, except
     * that a future date for a PERIOD event is dropped without any message.
     */
    private void showEndDatePicker(boolean animate) {
        DialogHelper.showDatePickerDialog(this,
                getString(R.string.date_picker_title),
                getString(R.string.date_picker_subtitle), true, endCalendar,
                new OnDateSetListener() {
                    @Override
                    public void onDateSet(Calendar pickedDate) {
                        if (!isFuturePeriod(pickedDate)) updateEndTime(pickedDate);
                    }

                    @Override
                    public void onDateCancel(Calendar pickedDate) { }
                }, animate, true);
    }

    /**
     * Clearing sets endTime to null and hides the end row. Enabling shows the row and writes
     * endCalendar into the event through updateEndTime, which also refreshes the duration text.
     */
    private void toggleEndTime() {
        if (healthEvent.getEndTime() != null) {
            setEndTimeToggleIcon(true);
            binding.endTimeLayout.setVisibility(View.GONE);
            healthEvent.setEndTime(null);
        } else {
            setEndTimeToggleIcon(false);
            binding.endTimeLayout.setVisibility(View.VISIBLE);
            updateEndTime(endCalendar);
        }
    }

    /**
     * Same as the end picker but writes through updateStartTime; the future-date rule applies only
     * to PERIOD events.
     */
    private void showStartDatePicker(boolean animate) {
        DialogHelper.showDatePickerDialog(this,
                getString(R.string.date_picker_title),
                getString(R.string.date_picker_subtitle), true, startCalendar,
                new OnDateSetListener() {

                    @Override
                    public void onDateSet(Calendar pickedDate) {
                        if (!isFuturePeriod(pickedDate)) updateStartTime(pickedDate);
                    }

                    @Override
                    public void onDateCancel(Calendar pickedDate) { }
                }, animate, true);
    }

    /**
     * Copies the text fields into healthEvent. Dates are not touched here because the pickers have
     * already written them, and healthEvent must already exist since it is dereferenced without a
     * check.
     */
    private void updateEventFromInputs() {
        if (healthEvent.getHealthEventType() == HealthEventType.PERIOD) {
            healthEvent.setTitle(getString(R.string.health_event_type_title_period));
        } else {
            healthEvent.setTitle(binding.nameInput.getText().toString().trim());
        }
        healthEvent.setNotes(binding.notesInput.getText().toString().trim());
        // Strength is parsed as a float, so "2.5" gives 2.5f. An empty or non-numeric entry
        // throws, the exception is swallowed, and the previously stored strength stays.
        if (healthEvent.getHealthEventType() == HealthEventType.TREATMENT) {
            try {
                float amount = Float.parseFloat(binding.strengthInput.getText().toString().trim());
                healthEvent.setStrength(amount);
            } catch (Exception e) { }
            healthEvent.setUnit(binding.unitInput.getText().toString().trim());
        }
    }

    /**
     * Rebuilds both calendars in the event's own stored time zones so dates display as recorded,
     * then fills every input. Setting dataLoaded at the end stops further reloads from onResume.
     */
    private void populateInputs(HealthEvent healthEvent) {
        if (healthEvent.getStartTime() != null) {
            startCalendar = DateUtils.getCalendar(healthEvent.getStartTime(), healthEvent.getTimeZone());
            binding.startDateText.setText(formatDate(startCalendar, dayFormat));
            binding.startYearText.setText(formatDate(startCalendar, yearFormat));
            binding.durationText.setText(buildDurationText());
        } else {
            startCalendar = Calendar.getInstance();
        }
        if (healthEvent.getEndTime() != null) {
            endCalendar = DateUtils.getCalendar(healthEvent.getEndTime(), healthEvent.getEndTimeZone());
            binding.endDateText.setText(formatDate(endCalendar, dayFormat));
            binding.endYearText.setText(formatDate(endCalendar, yearFormat));
            binding.durationText.setVisibility(View.VISIBLE);
            binding.durationText.setText(buildDurationText());
        } else {
            endCalendar = Calendar.getInstance();
        }

        binding.nameInput.setText(healthEvent.getTitle());
        binding.notesInput.setText(healthEvent.getNotes());
        if (healthEvent.getHealthEventType() == HealthEventType.TREATMENT) {
            // A strength of zero or less leaves the field empty instead of showing 0.0.
            if (healthEvent.getStrength() > 0) {
                binding.strengthInput.setText(String.valueOf(healthEvent.getStrength()));
            }
            binding.unitInput.setText(healthEvent.getUnit());
        }

        // The end row and toggle icon follow whether the event has an end time, overriding the
        // icon chosen in setupFormForType.
        if (healthEvent.getEndTime() == null) {
            setEndTimeToggleIcon(true);
            binding.endTimeLayout.setVisibility(View.GONE);
        } else {
            setEndTimeToggleIcon(false);
            binding.endTimeLayout.setVisibility(View.VISIBLE);
        }

        dataLoaded = true;
    }

    /**
     * Stores the picked end instant and the device's current zone offset in the event, then shows
     * the date from the caller's calendar. Cloning keeps the caller's calendar, which may be
     * endCalendar, from having its zone switched to GMT.
     */
    private void updateEndTime(Calendar calendar) {
        Calendar utcCalendar = (Calendar) calendar.clone();
        utcCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
        healthEvent.setEndTime(utcCalendar.getTime());
        healthEvent.setEndTimeZone(DateUtils.getCurrentTimeZoneOffset());
        binding.endDateText.setText(formatDate(calendar, dayFormat));
        binding.endYearText.setText(formatDate(calendar, yearFormat));
        binding.durationText.setVisibility(View.VISIBLE);
        binding.durationText.setText(buildDurationText());
    }

    /**
     * Counterpart of updateEndTime for the start time and its zone offset; the duration text is
     * rebuilt because it depends on both ends.
     */
    private void updateStartTime(Calendar calendar) {
        Calendar utcCalendar = (Calendar) calendar.clone();
        utcCalendar.setTimeZone(TimeZone.getTimeZone("GMT+0000"));
        healthEvent.setStartTime(utcCalendar.getTime());
        healthEvent.setTimeZone(DateUtils.getCurrentTimeZoneOffset());
        binding.startDateText.setText(formatDate(calendar, dayFormat));
        binding.startYearText.setText(formatDate(calendar, yearFormat));
        binding.durationText.setText(buildDurationText());
    }

    /**
     * true shows the icon used while no end time is set, false the one used when an end time
     * exists.
     */
    private void setEndTimeToggleIcon(boolean on) {
        binding.endTimeToggleIcon.setImageResource(on ? R.drawable.ic_endtime_on : R.drawable.ic_endtime_off);
    }

    /**
     * Looks the event up again by client id after a NotPersistedException and, if it is no longer
     * found, shows the dialog saying the record was deleted. A null or empty id skips the check,
     * and lookup errors are only reported.
     */
    private void checkEventDeleted(final String clientId) {
        if (StringUtils.isNullOrEmpty(clientId)) return;

        new ProgressAsyncTask<String, Void, Boolean>(this) {
            @Override
            protected Boolean doInBackground2(String... params) {
                return MigraineServiceFactory.getMigraineService().findHealthEvent(params[0]) != null;
            }

            @Override
            protected void onSuccess(Boolean result) {
                if (!result) {
                    AnalyticsTracker.sendEventToAnalytics(HealthEventRecordActivity.this, "record-deleted-health-event");
                    DialogHelper.showConfirmDeletedSyncableErrorDialog(HealthEventRecordActivity.this);
                }
            }

            @Override
            public void onError(Exception ex) {
                MainApplication.reportException(TAG, ex);
            }
        }.executeOnExecutor(MigraineService.EXECUTOR, clientId);

    }

    /**
     * Name label for the type, used both as the field label and in the empty-field message; a type
     * not listed in the switch keeps the treatment label.
     */
    private String getEventTypeLabel(HealthEventType type) {
        String prompt = getResources().getString(R.string.treatment_name_label);
        switch (type) {
        case TREATMENT:
            prompt = getResources().getString(R.string.treatment_name_label);
            break;
        case MEDICAL_CONDITION:
            prompt = getResources().getString(R.string.condition_name_label);
            break;
        case PERIOD:
            prompt = getString(R.string.period);
            break;
        case OTHER_EVENT:
            prompt = getResources().getString(R.string.other_event_name_label);
            break;
        }
        return prompt;
    }

    /**
     * Handing the calendar to the format makes it render in that calendar's time zone, so event
     * dates appear in their stored zone rather than the device zone. Each call changes the shared
     * format objects.
     */
    private String formatDate(Calendar calendar, DateFormat format) {
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }

    /**
     * Returns an empty string when either end is missing or the helper yields nothing; otherwise
     * the upper-cased duration label, a colon and the helper's month/day text.
     */
    private String buildDurationText() {
        if (healthEvent.getStartTime() == null || healthEvent.getEndTime() == null) {
            return "";
        }
        String durationInText = DurationTextUtils.getMonthDayDurationTextOrDash(this,
                healthEvent.getStartTime(), healthEvent.getEndTime(), healthEvent.getTimeZone(),
                healthEvent.getEndTimeZone());
        if (durationInText.length() == 0) {
            return "";
        }
        return String.format("%s: %s", getResources().getString(R.string.duration_label).toUpperCase(), durationInText);
    }

    private void initDateFormats() {
        dayFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
        yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    }

    /**
     * The date and year text of each end share this listener, and onClick tells the views apart by
     * id.
     */
    private void setClickListeners() {
        binding.startDateText.setOnClickListener(this);
        binding.endDateText.setOnClickListener(this);
        binding.startYearText.setOnClickListener(this);
        binding.endYearText.setOnClickListener(this);
        binding.nameInput.setOnClickListener(this);
        binding.endTimeToggleIcon.setOnClickListener(this);
        binding.saveButton.setOnClickListener(this);
    }

    /**
     * With an id, the event is fetched in the background. Without one, a new event is built that
     * starts at the start of today in the current zone offset and has no end time.
     */
    private void loadEvent() {
        if (!StringUtils.isNullOrEmpty(eventId)) {
            new ProgressAsyncTask<String, Void, HealthEvent>(this) {
                @Override
                protected HealthEvent doInBackground2(String... params) {
                    MigraineService migraineService = MigraineServiceFactory.getMigraineService();
                    return migraineService.findHealthEvent(params[0]);
                }

                @Override
                protected void onSuccess(HealthEvent result) {
                    // healthEvent is assigned even when the screen is no longer visible, but
                    // populateInputs is skipped then, so dataLoaded stays false and the next
                    // onResume loads again. A null result means the event no longer exists and
                    // closes the screen.
                    healthEvent = result;
                    if (!isVisible()) return;

                    if (result == null) {
                        finish();
                    } else {
                        populateInputs(result);
                    }
                };

                @Override
                public void onError(Exception ex) {
                    // Load failures close the screen after the default error handling, unless the
                    // screen is no longer visible.
                    super.onError(ex);
                    if (!isVisible()) return;
                    finish();

                }
            }.executeOnExecutor(MigraineService.EXECUTOR, eventId);
        } else {
            healthEvent = new HealthEvent(eventType);
            healthEvent.setCreationTime(new Date());
            healthEvent.setLastModifiedTime(healthEvent.getCreationTime());
            healthEvent.setUserId(MigraineServiceFactory.getMigraineService().getUserId());
            healthEvent.setStartTime(DateUtils.getStartTimeOfDayForADate(Calendar.getInstance()).getTime());
            healthEvent.setTimeZone(DateUtils.getCurrentTimeZoneOffset());
            healthEvent.setEndTime(null);
            healthEvent.setEndTimeZone(0);
            populateInputs(healthEvent);
        }
    }

    /**
     * Replaces the action bar with the custom hud layout. The title depends on the type and on
     * whether an id was passed (edit) or not (add), and the delete control is hidden for new
     * events.
     */
    private void setupToolbar() {
        if (getSupportActionBar() == null) return;
        getSupportActionBar().setCustomView(R.layout.hud_layout);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));

        RelativeLayout back = (RelativeLayout) findViewById(R.id.hud_back_layout);
        back.setAlpha(0.82f);
        back.setOnClickListener(this);

        String hudTitle = "";
        if (StringUtils.isNullOrEmpty(eventId)) {
            switch (eventType) {
            case TREATMENT:
                hudTitle = getString(R.string.add_treatment_hud_label);
                break;
            case MEDICAL_CONDITION:
                hudTitle = getString(R.string.add_medical_condition_hud_label);
                break;
            case PERIOD:
                hudTitle = getString(R.string.add_period_hud_label);
                break;
            case OTHER_EVENT:
                hudTitle = getString(R.string.add_other_event_hud_label);
                break;
            default:
                break;
            }
        } else {
            switch (eventType) {
            case TREATMENT:
                hudTitle = getString(R.string.edit_treatment_hud_label);
                break;
            case MEDICAL_CONDITION:
                hudTitle = getString(R.string.edit_medical_condition_hud_label);
                break;
            case PERIOD:
                hudTitle = getString(R.string.edit_period_hud_label);
                break;
            case OTHER_EVENT:
                hudTitle = getString(R.string.edit_other_event_hud_label);
                break;
            default:
                break;
            }
        }
        TextView title = (TextView) findViewById(R.id.hud_title_text);
        title.setText(hudTitle);
        title.setTypeface(AsapFont.BOLD.getTypeFace());
        title.setAlpha(0.82f);

        LinearLayout hudDelete = (LinearLayout) findViewById(R.id.hud_delete_layout);
        if (StringUtils.isNullOrEmpty(eventId)) {
            hudDelete.setVisibility(View.GONE);
        } else {
            // The delete icon and the layout around it both open the confirmation; onClick matches
            // either id.
            ImageView deleteButton = (ImageView) findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(this);
            hudDelete.setOnClickListener(this);
        }
    }

    /**
     * Shapes the form once per type: the treatment section's visibility, the date label, the hint
     * text and the name field's input mode and hint.
     */
    private void setupFormForType() {
        ChatIntentHelper.formatEditTextWithZeroDecimalPoint(binding.strengthInput);
        String typeLabel = getEventTypeLabel(eventType);
        binding.nameLabel.setText(typeLabel);
        AutoCompleteTextView autoComplete = binding.nameInput;
        switch (eventType) {
        case TREATMENT:
            binding.treatmentLayout.setVisibility(View.VISIBLE);
            binding.dateLabel.setText(R.string.date_and_time_label);
            binding.typeHintText.setText(getString(R.string.hint_treatment_type));
            autoComplete.setSingleLine(true);
            autoComplete.setMaxLines(1);
            // Treatments get medication suggestions after one typed character. Picking one copies
            // the text of the row's title view into the field and moves the cursor to its end.
            EntityAutoCompleteAdapter adapter = new EntityAutoCompleteAdapter(this, Medication.class, false);
            autoComplete.setHint(R.string.medication_dropdown_hint);
            autoComplete.setAdapter(adapter);
            autoComplete.setThreshold(1);
            autoComplete.setOnItemClickListener((adapterView, itemView, position, itemId) -> {
                TextView selectedTextView = itemView.findViewById(R.id.title);
                autoComplete.setText(selectedTextView.getText());
                autoComplete.setSelection(autoComplete.getText().length());
            });
            setEndTimeToggleIcon(true);
            break;
        case MEDICAL_CONDITION:
            binding.treatmentLayout.setVisibility(View.GONE);
            binding.dateLabel.setText(R.string.date_label);
            binding.typeHintText.setText(getString(R.string.hint_condition_type));
            autoComplete.setInputType(
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            autoComplete.setHint(R.string.condition_name_dropdown_hint);
            setEndTimeToggleIcon(false);
            break;
        case PERIOD:
            binding.treatmentLayout.setVisibility(View.GONE);
            binding.dateLabel.setText(getString(R.string.date_and_time_label));
            binding.typeHintText.setText(getString(R.string.hint_period_type));
            // PERIOD hides the name field entirely, which is why saving skips the name check for
            // it.
            binding.nameLabel.setVisibility(View.GONE);
            autoComplete.setVisibility(View.GONE);
            break;
        case OTHER_EVENT:
            binding.treatmentLayout.setVisibility(View.GONE);
            binding.dateLabel.setText(R.string.date_and_time_label);
            binding.typeHintText.setText(getString(R.string.hint_other_event_type));
            autoComplete.setInputType(
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            autoComplete.setHint(R.string.other_event_name_dropdown_hint);
            setEndTimeToggleIcon(false);
            break;
        default:
            break;
        }
    }

    /**
     * True only for a PERIOD event with a date later than now, such as any time tomorrow; other
     * types accept future dates.
     */
    private boolean isFuturePeriod(Calendar date) {
        Calendar now = Calendar.getInstance();
        return eventType == HealthEventType.PERIOD && date.getTimeInMillis() > now.getTimeInMillis();
    }

    /**
     * Routes clicks by view id. The _date ids open the pickers without animation, the _simple ids
     * with animation.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hud_back_layout) {
            this.onBackPressed();
        } else if (id == R.id.hud_delete_layout || id == R.id.delete_button) {
            showDeleteConfirmDialog();
        } else if (id == R.id.health_event_start_time_date) {
            showStartDatePicker(false);
        } else if (id == R.id.health_event_end_time_date) {
            showEndDatePicker(false);
        } else if (id == R.id.health_event_start_time_simple) {
            showStartDatePicker(true);
        } else if (id == R.id.health_event_end_time_simple) {
            showEndDatePicker(true);
        } else if (id == R.id.health_event_end_time_toggle_icon) {
            toggleEndTime();
        } else if (id == R.id.save_button) {
            saveHealthEvent();
        }
    }
}
