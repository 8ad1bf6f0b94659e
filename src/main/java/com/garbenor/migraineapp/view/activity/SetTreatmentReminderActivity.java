/*
 * Lets the user build recurring intake reminders for one medication passed in through the intent,
 * then saves them through the migraine service. The Medication object is the shared state: its
 * first-use date and reminder list are edited in place, and collectReminders copies the adapter's
 * rows back into it before state is saved, before the row count changes and before the update
 * call. Picking a count and type in the frequency dialog adds or removes blank rows in the list
 * adapter, and per-row dialogs then fill in time, day, week number or dose. Each row edit rebuilds
 * a summary list of completed items, while updateAllViews refreshes the start-date label, reloads
 * rows from the medication and redraws the frequency label in that order.
 */
package com.garbenor.migraineapp.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garbenor.javax.ws.rs.UnprocessableEntityException;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.PermissionHelper;
import com.garbenor.migraineapp.util.ReminderTextFormatter;
import com.garbenor.migraineapp.util.TreatmentReminderDialogUtil;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.model.TreatmentReminderItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import analytics.Analytics;
import app.ui2.ReminderListAdapter;
import app.ui2.TreatmentReminderAdapter;
import app.listener.DatePickListener;
import app.listeners.ReminderChangeListener;
import app.listeners.ReminderEditListener;
import app.resources.R;
import toast.ToastUtils;
import cache.retrofit.ActivityUtils;

import services.common.MedicationForm;
import services.common.ValidatedEntity;
import services.medication.DailyReminder;
import services.medication.DayOfWeek;
import services.medication.MedicationReminder;
import services.medication.MonthlyReminder;
import services.medication.Reminder;
import services.medication.ReminderType;
import services.medication.WeeklyReminder;
import services.migraine.Medication;
import services.migraine.util.MedicationIntakeBundle;
import services.migraine.util.NamedPatientCustomizableNameUtil;

import utils.DateUtils2;
import utils.StringUtils;

/**
 * Acts as the click listener for its own start-date, add, clear and save controls, and onClick
 * routes each click by view id.
 */
public class SetTreatmentReminderActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = SetTreatmentReminderActivity.class.getName();

    private View reminderDetailsView;
    private View reminderOptionsView;
    private RecyclerView reminderListView;

    private RecyclerView summaryListView;
    private View addButton;
    private TextView startDateView;
    private TextView frequencyView;

    private Medication medication;
    /**
     * Number of reminder rows currently in the list; it starts at 0 and returns to 0 in resetForm.
     */
    private int frequency = 0;
    /**
     * Stays null until a type is chosen in the frequency dialog or read from the medication's
     * existing reminders.
     */
    private ReminderType reminderType = null;
    private DayOfWeek dayOfWeek = null;
    /**
     * The last day, hour, minute, week number and dose picked in any row. A row dialog opens with
     * these when its own value is still unset, with hour and minute using -1, week number 0 and
     * day or dose null for "none".
     */
    private int hour = -1;
    private int minute = -1;
    private int weekNumber = 0;
    private Double dose = null;

    private ReminderListAdapter reminderAdapter;
    private TreatmentReminderAdapter summaryAdapter;

    /**
     * Set once in onCreate from whether the medication arrived with reminders, and only used to
     * pick the analytics event name on save.
     */
    private boolean isEditingExisting = false;

    /**
     * The dialog currently shown, or null. Every listener callback clears it, and the back handler
     * dismisses it instead of leaving the screen.
     */
    private Dialog dialog = null;
    /**
     * Kept so that a save tap while an earlier save is still running is ignored.
     */
    private ProgressDialogTask saveTask;

    private ReminderChangeListener dialogListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        setContentView(R.layout.W2);
        ActivityUtils.applyWindowInsets(this, R.id.tb);
        // While a dialog is open, back only closes it. Otherwise the callback disables itself
        // before re-dispatching so the dispatcher falls through to the default handling instead of
        // calling this callback again, then re-enables itself for the next press.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The medication must be present. setupActionBar and the later refresh methods read it
            // without a null check, and createStartIntent supplies it under this key.
            medication = (Medication) intent.getSerializableExtra("MEDICATION");
            if (medication != null) {
                isEditingExisting = medication.getMedicationReminders() != null && !medication.getMedicationReminders().isEmpty();
            }
        }

        // The order matters: views must be bound before adapters are attached to them, the
        // listeners need the adapters, and updateAllViews needs all three.
        bindViews();
        setupActionBar();
        setupAdapters();
        setupListeners();

        updateAllViews();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The count and type are restored first. loadReminders then overwrites both from the saved
        // medication's reminders whenever that list is non-empty.
        frequency = savedInstanceState.getInt("FREQUENCY");
        reminderType = (ReminderType) savedInstanceState.getSerializable("REMINDER_TYPE");

        Medication savedMedication = (Medication) savedInstanceState.getSerializable("MEDICATION");
        if (savedMedication != null) {
            this.medication = savedMedication;
            // The adapter is emptied and rebuilt by updateAllViews from the reminders that
            // onSaveInstanceState collected into the saved medication.
            reminderAdapter.clearItems();
            reminderAdapter.setReminderType(this.reminderType);
            updateAllViews();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Row edits live in the adapter until collected, so they are written into the medication
        // before it is serialized. Otherwise they would be lost on recreation.
        collectReminders();
        outState.putSerializable("MEDICATION", medication);
        outState.putInt("FREQUENCY", frequency);

        // The type is only written when set. On restore a missing key reads back as null, which
        // matches the unset state.
        if (reminderType != null) {
            outState.putSerializable("REMINDER_TYPE", reminderType);
        }
        super.onSaveInstanceState(outState);
    }

    private void bindViews() {
        reminderDetailsView = findViewById(R.id.Yh);
        reminderOptionsView = findViewById(R.id.Zh);
        reminderListView = findViewById(R.id.ob);
        summaryListView = findViewById(R.id.nb);
        addButton = findViewById(R.id.ci);
        startDateView = findViewById(R.id.Pg);
        frequencyView = findViewById(R.id.Mg);

        reminderListView.setLayoutManager(new LinearLayoutManager(this));
        reminderListView.setNestedScrollingEnabled(false);

        summaryListView.setLayoutManager(new LinearLayoutManager(this));
        summaryListView.setNestedScrollingEnabled(false);

        TextView optionsTitle = reminderOptionsView.findViewById(R.id.M3);
        TextView optionsTime = reminderOptionsView.findViewById(R.id.L3);
        TextView optionsDay = reminderOptionsView.findViewById(R.id.N3);
        TextView optionsFrequency = reminderOptionsView.findViewById(R.id.O3);

        optionsTitle.setTypeface(AsapFont.BOLD.getTypeFace());
        optionsTime.setTypeface(AsapFont.BOLD.getTypeFace());
        optionsDay.setTypeface(AsapFont.BOLD.getTypeFace());
        optionsFrequency.setTypeface(AsapFont.BOLD.getTypeFace());

        UiUtils.formatArrowText(this, findViewById(R.id.Ng));
        frequencyView.setTypeface(AsapFont.REGULAR.getTypeFace());
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setCustomView(R.layout.Q1);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.s));

        TextView textView = findViewById(R.id.Qg);
        textView.setTypeface(AsapFont.BOLD.getTypeFace());

        // The title is the localized name, then, only when a unit is set, a space, the strength
        // and the unit with no gap between them.
        String medicationNameIncUnit = NamedPatientCustomizableNameUtil.getLocaledNpcName(medication);
        if (!StringUtils.isNullOrEmpty(medication.getUnit())) {
            medicationNameIncUnit = medicationNameIncUnit + " " + medication.getStrength() + medication.getUnit();
        }
        // The string resource is used as a format template with the medication name as its single
        // argument.
        textView.setText(String.format(getString(R.string.Cd), medicationNameIncUnit));
    }

    private void setupAdapters() {
        reminderAdapter = new ReminderListAdapter(this);
        // The type is still null here. The adapter gets the real type later from loadReminders or
        // onFrequencySelected.
        reminderAdapter.setReminderType(this.reminderType);
        reminderListView.setAdapter(reminderAdapter);

        summaryAdapter = new TreatmentReminderAdapter(this);
        summaryListView.setAdapter(summaryAdapter);
    }

    private void setupListeners() {
        findViewById(R.id.kb).setOnClickListener(this);
        startDateView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        findViewById(R.id.jb).setOnClickListener(this);

        dialogListener = new ReminderChangeListener() {
            @Override
            public void onDialogDismissed() {
                dialog = null;
            }

            @Override
            public void onFrequencySelected(int frequencyValue, ReminderType type) {
                dialog = null;

                if (frequency == frequencyValue && reminderType == type) {
                    return;
                }

                if (reminderType != type) {
                    resetForm();
                }

                // A reminder schedule needs a start, so the first use defaults to the current day
                // when none is set.
                if (medication.getFirstUseDate() == null) {
                    medication.setFirstUseDate(DateTimeUtils.getDateInCurrentTimeZone(Calendar.getInstance()));
                }

                reminderAdapter.setReminderType(type);

                // New rows start blank, with the unset values from createReminder. For example,
                // going from 1 to 3 appends rows at positions 1 and 2.
                if (frequency < frequencyValue) {
                    for (int i = frequency; i < frequencyValue; i++) {
                        Reminder reminder = createReminder(type);
                        MedicationReminder medicationReminder = new MedicationReminder(reminder);
                        TreatmentReminderItem item = new TreatmentReminderItem(medicationReminder);
                        reminderAdapter.addItem(item);
                    }
                }

                // Rows are removed from the end so the remaining indexes stay valid. For example,
                // going from 3 to 1 removes position 2 and then position 1.
                if (frequency > frequencyValue) {
                    for (int i = frequency; i > frequencyValue; i--) {
                        reminderAdapter.removeItemAt(i - 1);
                    }
                }

                // loadReminders, reached through updateAllViews, clears the adapter and rebuilds
                // it from the medication. Collecting first keeps the rows just added or removed.
                collectReminders();
                frequency = frequencyValue;
                reminderType = type;
                updateAllViews();
            }

            @Override
            public void onDayTimeSelected(int position, DayOfWeek dayOfWeekValue, int hourValue, int minuteValue) {
                dialog = null;
                TreatmentReminderItem item = reminderAdapter.getItemAt(position);
                MedicationReminder medicationReminder = item.getMedicationReminder();
                // Only weekly and monthly reminders carry a day of week. For any other type the
                // reminder fields are left as they are, but the row is still marked filled.
                if (reminderType == ReminderType.WEEKLY) {
                    WeeklyReminder reminder = (WeeklyReminder) medicationReminder.getReminder();
                    reminder.setDayOfWeek(dayOfWeekValue);
                    reminder.setHour(hourValue);
                    reminder.setMinute(minuteValue);
                } else if (reminderType == ReminderType.MONTHLY) {
                    MonthlyReminder reminder = (MonthlyReminder) medicationReminder.getReminder();
                    reminder.setDayOfWeek(dayOfWeekValue);
                    reminder.setHour(hourValue);
                    reminder.setMinute(minuteValue);
                }

                // The row is marked filled and redrawn, then the summary list is rebuilt from the
                // adapter.
                item.setEmpty(false);
                reminderAdapter.setItemAt(position, item);
                reminderAdapter.notifyItemChanged(position);
                updateSummaryList();

                // These values are remembered as defaults for the next row's dialog.
                hour = hourValue;
                minute = minuteValue;
                dayOfWeek = dayOfWeekValue;
            }

            @Override
            public void onTimeSelected(int position, int hourValue, int minuteValue) {
                dialog = null;
                TreatmentReminderItem item = reminderAdapter.getItemAt(position);
                Reminder reminder = item.getMedicationReminder().getReminder();
                reminder.setHour(hourValue);
                reminder.setMinute(minuteValue);
                item.setEmpty(false);

                reminderAdapter.setItemAt(position, item);
                reminderAdapter.notifyItemChanged(position);
                updateSummaryList();

                hour = hourValue;
                minute = minuteValue;
            }

            @Override
            public void onWeekNumberSelected(int position, int weekNumberValue) {
                dialog = null;
                TreatmentReminderItem item = reminderAdapter.getItemAt(position);
                // The cast requires a MonthlyReminder, which is the only reminder type built with
                // a week number in createReminder.
                MonthlyReminder reminder = (MonthlyReminder) item.getMedicationReminder().getReminder();
                reminder.setWeekNumber(weekNumberValue);
                item.setEmpty(false);

                reminderAdapter.setItemAt(position, item);
                reminderAdapter.notifyItemChanged(position);
                updateSummaryList();

                weekNumber = weekNumberValue;
            }

            @Override
            public void onDoseSelected(int position, Double doseValue) {
                dialog = null;
                TreatmentReminderItem item = reminderAdapter.getItemAt(position);
                item.getMedicationReminder().setDose(doseValue);
                item.setEmpty(false);
                reminderAdapter.setItemAt(position, item);
                reminderAdapter.notifyItemChanged(position);
                updateSummaryList();

                dose = doseValue;
            }
        };

        reminderAdapter.setListener(new ReminderEditListener() {
            @Override
            public void onWeekNumberClicked(int position, int weekNumberValue) {
                HashMap<String, Object> dataMap = new HashMap<>();
                // A week number of 0 or less counts as unset and falls back to the last one
                // picked. For example, a blank row opens at week 2 if an earlier row chose 2.
                weekNumberValue = weekNumberValue <= 0 ? weekNumber : weekNumberValue;
                dataMap.put("WEEK_NUMBER_DIALOG_DATA_KEY", weekNumberValue);
                dialog = TreatmentReminderDialogUtil.showTreatmentFrequencyDialog(SetTreatmentReminderActivity.this,
                        getString(R.string.Pe), null,
                        getString(R.string.da),
                        getString(R.string.lc), false,
                        TreatmentReminderDialogUtil.ReminderDialogType.WEEK, position, dataMap, dialogListener);
            }

            @Override
            public void onTimeClicked(int position, int hourValue, int minuteValue) {
                HashMap<String, Object> dataMap = new HashMap<>();
                // A value of -1 marks an unset hour or minute, so the dialog starts from the last
                // time picked. If nothing has been picked yet, -1 is passed through.
                hourValue = hourValue == -1 ? hour : hourValue;
                minuteValue = minuteValue == -1 ? minute : minuteValue;
                dataMap.put("TIME_HOUR_DIALOG_DATA_KEY", hourValue);
                dataMap.put("TIME_MINUTE_DIALOG_DATA_KEY", minuteValue);
                dialog = TreatmentReminderDialogUtil.showTreatmentFrequencyDialog(SetTreatmentReminderActivity.this,
                        getString(R.string.Oe),
                        null,
                        getString(R.string.da),
                        getString(R.string.lc), false,
                        TreatmentReminderDialogUtil.ReminderDialogType.TIME, position, dataMap, dialogListener);
            }

            @Override
            public void onDayTimeClicked(int position, DayOfWeek dayOfWeekValue, int hourValue, int minuteValue) {
                HashMap<String, Object> dataMap = new HashMap<>();
                // The day and time fall back the same way, with null meaning no day chosen yet.
                dayOfWeekValue = dayOfWeekValue == null ? dayOfWeek : dayOfWeekValue;
                dataMap.put("DAY_OF_WEEK_DIALOG_DATA_KEY", dayOfWeekValue);
                hourValue = hourValue == -1 ? hour : hourValue;
                minuteValue = minuteValue == -1 ? minute : minuteValue;
                dataMap.put("TIME_HOUR_DIALOG_DATA_KEY", hourValue);
                dataMap.put("TIME_MINUTE_DIALOG_DATA_KEY", minuteValue);

                dialog = TreatmentReminderDialogUtil.showTreatmentFrequencyDialog(SetTreatmentReminderActivity.this,
                        getString(R.string.Me),
                        null,
                        getString(R.string.da),
                        getString(R.string.lc), false,
                        TreatmentReminderDialogUtil.ReminderDialogType.DAY_TIME, position, dataMap, dialogListener);
            }

            @Override
            public void onDoseClicked(int position, Double doseValue) {
                HashMap<String, Object> dataMap = new HashMap<>();
                // A null dose falls back to the last dose picked, which may itself still be null.
                doseValue = doseValue == null ? dose : doseValue;
                dataMap.put("DOSE_DIALOG_DATA_KEY", doseValue);
                dialog = TreatmentReminderDialogUtil.showTreatmentFrequencyDialog(SetTreatmentReminderActivity.this,
                        getString(R.string.Ne),
                        null,
                        getString(R.string.da),
                        getString(R.string.lc), false,
                        TreatmentReminderDialogUtil.ReminderDialogType.DOSE, position, dataMap, dialogListener);
            }
        });
    }

    /**
     * Returns every choice to the same sentinels the fields start with and drops the medication's
     * reminders before refreshing. The first-use date is kept. The clear control resets that
     * separately.
     */
    private void resetForm() {
        frequency = 0;
        reminderType = null;
        dayOfWeek = null;
        weekNumber = 0;
        dose = null;
        hour = -1;
        minute = -1;
        medication.setMedicationReminders(null);
        reminderAdapter.clearItems();
        updateAllViews();
    }

    /**
     * Replaces the medication's reminder list with a new list in adapter order. It includes blank
     * rows, so its size always equals the adapter's row count.
     */
    private void collectReminders() {
        List<MedicationReminder> medicationReminders = new ArrayList<>();
        for (int i = 0; i < reminderAdapter.getItemCount(); i++) {
            MedicationReminder medicationReminder = reminderAdapter.getItemAt(i).getMedicationReminder();
            medicationReminders.add(medicationReminder);
        }
        medication.setMedicationReminders(medicationReminders);
    }

    private void updateFrequencyLabel(int frequencyValue, ReminderType type) {
        // With no type, a placeholder is shown in one color. Otherwise the count and the type's
        // display string are formatted together and shown in the other color.
        if (type == null) {
            frequencyView.setText(getString(R.string.Ie));
            frequencyView.setTextColor(ContextCompat.getColor(this, R.color.w0));
        } else {
            Spannable formatted = ReminderTextFormatter.formatFrequencyText(
                    this, frequencyValue, ReminderTextFormatter.stringForReminderType(this, type));
            frequencyView.setText(formatted);
            frequencyView.setTextColor(ContextCompat.getColor(this, R.color.r0));
        }

        // The details panel is visible only for DAILY, WEEKLY or MONTHLY. Any other type, or none,
        // hides it.
        if (type != null) {
            updateDayFieldVisibility();
            switch (type) {
                case DAILY:
                case WEEKLY:
                case MONTHLY:
                    reminderDetailsView.setVisibility(View.VISIBLE);
                    break;
                default:
                    reminderDetailsView.setVisibility(View.GONE);
                    break;
            }
        } else {
            reminderDetailsView.setVisibility(View.GONE);
        }
    }

    private void loadReminders() {
        // The adapter is rebuilt only when the medication already has reminders. The count becomes
        // the list size, and the type is taken from each reminder in turn, so the last reminder's
        // type is the one kept.
        if (medication.getMedicationReminders() != null && !medication.getMedicationReminders().isEmpty()) {
            frequency = medication.getMedicationReminders().size();
            reminderAdapter.clearItems();
            for (MedicationReminder medicationReminder : medication.getMedicationReminders()) {
                reminderType = medicationReminder.getReminder().getReminderType();
                TreatmentReminderItem item = new TreatmentReminderItem(medicationReminder);
                reminderAdapter.addItem(item);
            }
            reminderAdapter.setReminderType(this.reminderType);
        }

        // The reference date is refreshed even when no reminders were loaded, so a changed start
        // date still reaches the rows.
        reminderAdapter.setReferenceDate(getEffectiveStartDate());
        reminderAdapter.notifyDataSetChanged();
        updateSummaryList();
    }

    private void updateStartDateLabel() {
        if (medication.getFirstUseDate() != null) {
            Calendar calendar = Calendar.getInstance();
            // The first-use date is moved to the start of its day in the current time zone, then
            // shown as an abbreviated month, day and year in the device locale.
            calendar.setTime(DateUtils2.getDayHeadInCurrentTimeZone(medication.getFirstUseDate()));
            DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
            startDateView.setText(dateFormat.format(calendar.getTime()));
            startDateView.setTextColor(ContextCompat.getColor(this, R.color.r0));
        } else {
            startDateView.setText(getString(R.string.N6));
            startDateView.setTextColor(ContextCompat.getColor(this, R.color.w0));
        }
    }

    private void updateSummaryList() {
        // The summary shows only what the adapter reports as completed, sorted. The list is hidden
        // entirely when that is empty.
        ArrayList<TreatmentReminderItem> items = reminderAdapter.getCompletedSorted();
        summaryAdapter.setItems(items);
        summaryAdapter.setReferenceDate(getEffectiveStartDate());
        summaryAdapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            summaryListView.setVisibility(View.GONE);
        } else {
            summaryListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This reads the field, not the type just passed to updateFrequencyLabel, and does nothing
     * while it is null.
     */
    private void updateDayFieldVisibility() {
        if (reminderType == null) {
            return;
        }

        View dayOfMonthField = reminderOptionsView.findViewById(R.id.B2);
        View numericDayField = reminderOptionsView.findViewById(R.id.F2);
        View timeField = reminderOptionsView.findViewById(R.id.D2);

        // DAILY shows only the time field, WEEKLY only the day field, and MONTHLY both the day
        // field and the numeric day field. Any other type leaves visibility unchanged.
        switch (reminderType) {
            case DAILY:
                dayOfMonthField.setVisibility(View.GONE);
                numericDayField.setVisibility(View.GONE);
                timeField.setVisibility(View.VISIBLE);
                break;
            case WEEKLY:
                dayOfMonthField.setVisibility(View.VISIBLE);
                numericDayField.setVisibility(View.GONE);
                timeField.setVisibility(View.GONE);
                break;
            case MONTHLY:
                dayOfMonthField.setVisibility(View.VISIBLE);
                numericDayField.setVisibility(View.VISIBLE);
                timeField.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * loadReminders must run before the frequency label because it can reset the count and type
     * from the medication's reminders.
     */
    private void updateAllViews() {
        updateStartDateLabel();
        loadReminders();
        updateFrequencyLabel(frequency, reminderType);
    }

    /**
     * The effective start is the first-use date when it lies in the future, and now otherwise. For
     * example, a first use set to yesterday yields now, while one set next week yields that date.
     */
    private Date getEffectiveStartDate() {
        Date today = new Date();
        return (medication.getFirstUseDate() != null && medication.getFirstUseDate().after(today))
                ? medication.getFirstUseDate()
                : today;
    }

    /**
     * Builds the name for the success toast. The strength and unit are added only when the
     * strength is above 0, with the strength formatted by the bundle's pattern. The form name is
     * added unless the form is null or OTHER.
     */
    private String buildMedicationName() {
        StringBuilder name = new StringBuilder();
        name.append(NamedPatientCustomizableNameUtil.getLocaledNpcName(medication));
        if (medication.getStrength() > 0) {
            name.append(" ");
            DecimalFormat format = new DecimalFormat(MedicationIntakeBundle.getString("MedicationIntake.format.strength"));
            name.append(format.format(medication.getStrength()));
            if (!StringUtils.isNullOrEmpty(medication.getUnit())) {
                name.append(medication.getUnit());
            }
        }
        if (medication.getForm() != null && medication.getForm() != MedicationForm.OTHER) {
            name.append(" ");
            name.append(MedicationForm.getLocalizedNames(null).get(medication.getForm()));
        }
        return name.toString();
    }

    private void submitReminders() {
        // Permission is needed only when at least one row exists. If it is missing, it is
        // requested and this save stops, so the user has to tap save again.
        if (reminderAdapter.getItemCount() > 0 && !PermissionHelper.canSetReminders(SetTreatmentReminderActivity.this)) {
            PermissionHelper.requestRemindersPermission(SetTreatmentReminderActivity.this);
            return;
        }

        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        (saveTask = new ProgressDialogTask(this) {
            // Writes the rows into the medication and sends the whole medication to the service,
            // which answers with a validation result.
            private ValidatedEntity performUpdate(Void... voids) {
                collectReminders();
                return MigraineServiceFactory.getMigraineService().updateMedicationTreatment(medication);
            }

            @Override
            protected Object doInBackground2(Object[] params) {
                return performUpdate((Void[]) params);
            }

            protected void handleResult(ValidatedEntity result) {
                // On success a toast names the medication, the caller gets RESULT_OK and the
                // screen closes. Otherwise a toast explains the first matching error.
                if (result.isValid()) {
                    String text = String.format(SetTreatmentReminderActivity.this.getString(R.string.Le),
                            buildMedicationName());
                    ToastUtils.getToastInstance(SetTreatmentReminderActivity.this, text, Toast.LENGTH_SHORT).show();
                    SetTreatmentReminderActivity.this.setResult(RESULT_OK);
                    SetTreatmentReminderActivity.this.finish();
                } else {
                    String message = "";
                    // Errors on the schedule fields get a message for the current reminder type
                    if (result.getAttributeErrors().containsKey("weekNumber")
                            || result.getAttributeErrors().containsKey("dayOfWeek")
                            || result.getAttributeErrors().containsKey("minute")
                            || result.getAttributeErrors().containsKey("hour")) {
                        switch (reminderType) {
                            case WEEKLY:
                                message = SetTreatmentReminderActivity.this.getString(R.string.Zc);
                                break;
                            case MONTHLY:
                                message = SetTreatmentReminderActivity.this.getString(R.string.Yc);
                                break;
                            default:
                                message = SetTreatmentReminderActivity.this.getString(R.string.Xc);
                                break;
                        }
                    } else if (result.getAttributeErrors().containsValue("error.duplicateMedicationReminder")) {
                        message = SetTreatmentReminderActivity.this.getString(R.string.Wc);
                    } else {
                        // Errors that match neither case are reported along with the full result,
                        // and the user sees a generic message.
                        MainApplication.reportException(TAG, new UnprocessableEntityException("Can't set Treatment reminder due to validation error: " + result, null, result));
                        message = SetTreatmentReminderActivity.this.getString(R.string.Y4);
                    }
                    ToastUtils.getToastInstance(SetTreatmentReminderActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onSuccess(Object result) {
                handleResult((ValidatedEntity) result);
            }
        }).setShowProgressDialog(true);
        // The task runs on the service's shared executor with an empty argument array, showing a
        // progress dialog because of the flag set above.
        saveTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    /**
     * New rows get -1 for hour and minute, a null day and week number 0. These are the sentinels
     * the row dialogs fall back on. Any other type throws an error.
     */
    private Reminder createReminder(ReminderType type) {
        switch (type) {
            case DAILY:
                return new DailyReminder(-1, -1);
            case WEEKLY:
                return new WeeklyReminder(-1, -1, null);
            case MONTHLY:
                return new MonthlyReminder(-1, -1, null, 0);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == startDateView.getId()) {
            // The picker opens on the current first-use date, or on today when none is set.
            Calendar calendarToEdit = Calendar.getInstance();
            if (medication.getFirstUseDate() != null) {
                calendarToEdit.setTime(medication.getFirstUseDate());
            }
            dialog = DialogUtils.showDatePickerDialog(this, getString(R.string.da),
                    getString(R.string.lc), true,
                    calendarToEdit, new DatePickListener() {
                        @Override
                        public void onPositiveClick(Calendar dateSelected) {
                            dialog = null;
                            Calendar selectedDate = dateSelected;
                            // The picked date is stored in the current time zone, and everything
                            // is refreshed so both lists pick up the new reference date.
                            medication.setFirstUseDate(DateTimeUtils.getDateInCurrentTimeZone(selectedDate));
                            updateAllViews();
                        }

                        @Override
                        public void onNegativeClick(Calendar dateSelected) {
                            dialog = null;
                        }
                    });
        } else if (id == addButton.getId()) {
            HashMap<String, Object> dataMap = new HashMap<>();
            // The frequency dialog gets the current count and, when set, the type, so it opens on
            // the current choice.
            dataMap.put("FREQUENCY_DIALOG_DATA_KEY", frequency);
            if (reminderType != null) {
                dataMap.put("REMINDER_TYPE_DIALOG_DATA_KEY", reminderType);
            }
            dialog = TreatmentReminderDialogUtil.showTreatmentFrequencyDialog(this, getString(R.string.He), null,
                    getString(R.string.da),
                    getString(R.string.lc), false,
                    TreatmentReminderDialogUtil.ReminderDialogType.DOSAGE_FREQUENCY, -1, dataMap, dialogListener);
        } else if (id == R.id.kb) {
            // Clears the start date as well as every reminder choice.
            medication.setFirstUseDate(null);
            resetForm();
        } else if (id == R.id.jb) {
            // The event name depends on whether the medication arrived with reminders. It is sent
            // before the save is attempted, even if permission or a running save stops it.
            String analyticsEvent = isEditingExisting
                    ? "set-medication-reminder-screen-edit-existing-reminder"
                    : "set-medication-reminder-screen-enable-new-reminder";
            Analytics.sendEventToAnalytics(this, analyticsEvent);
            submitReminders();
        }
    }

    /**
     * Builds the intent this activity expects, with the medication stored as a serializable extra
     * under the key onCreate reads.
     */
    public static Intent createStartIntent(Context context, Medication medication) {
        Intent intent = new Intent(context, SetTreatmentReminderActivity.class);
        intent.putExtra("MEDICATION", medication);
        return intent;
    }
}
