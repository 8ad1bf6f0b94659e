/*
 * Lets the user mark which pain triggers applied on each day of a week view, and holds unsaved
 * marks in a TriggerShadingController until the user confirms them. loadTriggers fetches the
 * trigger list on MigraineService.EXECUTOR, builds one PainTriggerItem per trigger name and loads
 * per-date trigger counts. selectDay then asks the controller's trigger source for that day's
 * stored triggers and rebuilds the adapter through buildDayItems and refreshItems. Option-view
 * callbacks record pending marks per day and adjust dateCountMap so the week view highlights days
 * that have triggers, and saveChanges sends the pending marks to the service in one call. The
 * controller state, the selected day and the count map are kept in the saved-instance bundle
 * across recreation.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.ui2.ShadedPainTriggerAdapter;

import analytics.Analytics;

import com.garbenor.service.notification.NotificationIntent;
import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.migraineapp.controller.TriggerShadingController;
import com.garbenor.migraineapp.notifications.TriggerReminderHelper;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.HapticFeedbackHelper;
import com.garbenor.migraineapp.util.PoppinsFont;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;
import com.garbenor.migraineapp.view.model.PainTriggerItem;
import com.garbenor.migraineapp.view.util.IconResolver;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.wizard.activity.OptionsViewMode;
import com.garbenor.migraineapp.view.wizard.activity.PainTriggerFactory;
import com.garbenor.migraineapp.view.wizard.activity.PainTriggerListener;
import com.garbenor.migraineapp.view.wizard.activity.PainTriggerOptionsView;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import app.dialog.ActionDialogFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import resources.R;

import services.common.ValidatedEntity;
import services.migraine.CatchStatus;
import services.migraine.DailyPainTrigger;
import services.migraine.NamedPatientCustomizable;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;

import toast.ToastUtils;

import app.dialogs.OnboardingWizardDialog;
import app.dialogs.WeekViewFragment;

import cache.retrofit.ActivityUtils;

import utils.CollectionHelper;
import utils.DateUtils2;

public class DailyTriggersActivity extends ThemedMigraineActivity implements View.OnClickListener, PainTriggerListener,
        PainTriggerFactory, OnboardingWizardDialog.OnboardingFinishListener {
    /**
     * Request code for CaughtTriggersActivity; onActivityResult reloads the triggers only when
     * that activity returns RESULT_OK_TRIGGER_CAUGHT.
     */
    private static final int REQUEST_CODE_CATCH_TRIGGER = 1;
    private static final int RESULT_OK_TRIGGER_CAUGHT = 1; // result code when item caught
    /**
     * Built in onCreate as a GMT "dd-MM-yyyy" formatter, used only for the day shown in the
     * toolbar title.
     */
    private SimpleDateFormat dateFormat;

    private WeekViewFragment triggerFragment;
    private PainTriggerOptionsView optionsView;
    private List<PainTrigger> triggers = new ArrayList<>();
    /**
     * Raw map from trigger name to PainTriggerItem, filled by loadTriggers and addTriggerItem. The
     * same item objects are reused for every day, and buildDayItems overwrites their selected flag
     * and day each time a day is shown.
     */
    private final Map itemsByName = new HashMap<>();
    private ShadedPainTriggerAdapter itemAdapter;
    /**
     * Number of triggers per day; a day with a key is highlighted in the week view. It is fetched
     * only while null, restored from the bundle, and changed locally by markTriggerSelected and
     * markTriggerDeselected.
     */
    private Map<Date, Integer> dateCountMap;
    private TriggerShadingController controller;
    private Date selectedDay;

    /**
     * Defaults to true while the preference key is absent, so the help wizard shows on the first
     * open until markFirstLaunchDone stores false.
     */
    private boolean isFirstLaunch() {
        return PreferenceUtils.getDefaultSharedPreferences(this)
                .getBoolean("trigger_inspector_first_view", true);
    }

    /**
     * Replaces the trigger list and rebuilds every item off the UI path, then reselects the
     * current day so its item list is rebuilt from the fresh data.
     */
    private void loadTriggers() {
        new ProgressDialogTask<Void, Void>(this) {
            @Override
            protected Void doInBackground2(Void... params) {
                triggers = MigraineServiceFactory.getMigraineService().findTriggers();
                // Cleared first so a reload, such as the one after a catch, does not keep items
                // for names the service no longer returns.
                itemsByName.clear();
                for (PainTrigger trigger : triggers) {
                    // The DailyPainTrigger copies name, key, user, category and client id but has
                    // no day yet; buildDayItems sets the day of the day being shown.
                    final DailyPainTrigger dayTrigger = new DailyPainTrigger();
                    dayTrigger.setName(trigger.getName());
                    dayTrigger.setKeyName(trigger.getKeyName());
                    dayTrigger.setUserId(trigger.getUserId());
                    dayTrigger.setCategory(trigger.getCategory());
                    dayTrigger.setClientId(trigger.getClientId());
                    PainTriggerItem item = new PainTriggerItem<>(
                            IconResolver.getIconResourceId(dayTrigger, false), false,
                            new PainTriggerRelation(dayTrigger));
                    itemsByName.put(trigger.getName(), item);
                }
                // Fetched only when null, so a map restored from the bundle, including local count
                // changes, is kept rather than replaced.
                if (dateCountMap == null) {
                    dateCountMap = MigraineServiceFactory.getMigraineService().findDailyTriggerDateCountMapping();
                }
                return null;
            }

            @Override
            protected void onSuccess(Void unused) {
                // selectedDay is never null here, because onCreate sets it before calling
                // loadTriggers.
                selectDay(selectedDay);
                triggerFragment.selectDates(new HashSet<>(dateCountMap.keySet()));

            }

        }.executeOnExecutor(MigraineService.EXECUTOR);

    }

    /**
     * Chooses the items for one day: stored trigger names are selected first, then the day's
     * pending marks win, with the true set adding and the false set removing. Example: stored
     * {Stress}, pending true {Sleep}, pending false {Stress} gives Sleep selected and Stress not.
     */
    private List buildDayItems(Date day, List triggersForDay) {
        List result;
        // A null list is treated as a day with no stored triggers.
        if (triggersForDay == null) {
            triggersForDay = new ArrayList();
        }
        result = new ArrayList(itemsByName.size());
        Set<String> usedNames = new HashSet<>();
        for (DailyPainTrigger pt : (List<DailyPainTrigger>) triggersForDay) {
            usedNames.add(pt.getName());
        }

        // pending changes for the day override the stored selection
        Set<String> shadingSetTrue = null;
        Set<String> shadingSetFalse = null;
        // Pending marks are keyed by Date and then by true or false, each holding a set of trigger
        // names.
        if (controller.getShadingByDay().containsKey(day)) {
            shadingSetTrue = controller.getShadingByDay().get(day).get(true);
            shadingSetFalse = controller.getShadingByDay().get(day).get(false);
        }

        for (PainTrigger pt : triggers) {
            boolean selected = usedNames.contains(pt.getName());
            if (shadingSetTrue != null) {
                selected |= shadingSetTrue.contains(pt.getName());
            }
            if (shadingSetFalse != null) {
                selected &= !shadingSetFalse.contains(pt.getName());
            }

            // Because && binds before ||, this skips hidden triggers that are not selected, and
            // every trigger that has a catch status even if selected. A hidden trigger still shows
            // on a day where it is selected.
            if (!selected && !pt.isVisible() || pt.getCatchStatus() != null) {
                continue;
            }
            // Triggers that have no item under their name are left out of the day's list.
            PainTriggerItem item = (PainTriggerItem) itemsByName.get(pt.getName());
            if (item != null) {
                item.setSelected(selected);
                // Stamping the shown day on the shared trigger lets markTriggerSelected and
                // markTriggerDeselected record the change against this day.
                if (((PainTriggerRelation) item.getItem()).getBaseNPC() instanceof DailyPainTrigger) {
                    ((DailyPainTrigger) ((PainTriggerRelation) item.getItem()).getBaseNPC()).setDay(day);
                }
                result.add(item);
            }
        }
        return result;
    }

    private void refreshForDay(Date day, List triggersForDay) {
        List dayItems = buildDayItems(day, triggersForDay);
        refreshItems(day, dayItems);
    }

    /**
     * Fills the adapter in a fixed order: the day's trigger items, then shading applied against
     * the date 86400000 ms (24 hours) before the day, a header placeholder, and three option items
     * whose selected flag mirrors the options view's edit, arrange and catch modes.
     * notifyDataSetChanged runs once at the end.
     */
    private void refreshItems(Date day, List items) {
        itemAdapter.clearItems();
        itemAdapter.addItems(items);
        controller.applyShading(itemAdapter, new Date(day.getTime() - 86400000L));
        itemAdapter.addItem(itemAdapter.createPlaceholderItem(this, getString(R.string.tracked_triggers)));
        NamedPatientCustomizableItem item = itemAdapter.createOtherOptionItem(this);
        item.setSelected(optionsView.isInEditMode());
        itemAdapter.addItem(item);
        item = itemAdapter.createEmptyOptionItem(this);
        item.setSelected(optionsView.isArrangeMode());
        itemAdapter.addItem(item);
        item = itemAdapter.createUnknownOptionItem(this);
        item.setSelected(optionsView.isCatchMode());
        itemAdapter.addItem(item);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The title and selectedDay change at once, while the item list is rebuilt only when the
     * trigger source hands back that day's stored triggers through the callback. validate reads
     * selectedDay, so it must be set before the load.
     */
    private void selectDay(Date day) {
        updateTitle(" (" + dateFormat.format(day) + ")");
        selectedDay = day;
        controller.getTriggerSource().loadForDay(this, day, value -> {
            refreshForDay(day, value);
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Only the custom display option is set, so the title comes from the toolbar_title
            // view rather than the action bar's own title.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setElevation(0.0F);
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.toolbar_background));
        }
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setTypeface(AsapFont.BOLD.getTypeFace());
        titleView.setGravity(Gravity.CENTER);

        findViewById(R.id.toolbar_back).setOnClickListener(this);
        titleView.setText(R.string.daily_triggers_title);
    }

    private void markFirstLaunchDone() {
        final SharedPreferences.Editor editor = PreferenceUtils.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("trigger_inspector_first_view", false);
        editor.apply();
    }

    private void showHelp() {
        OnboardingWizardDialog dialog = new OnboardingWizardDialog();
        dialog.show(getSupportFragmentManager(), "help");
    }

    /**
     * Shows the screen title followed by the given suffix, which selectDay passes as the formatted
     * day in parentheses.
     */
    private void updateTitle(String suffix) {
        TextView titleView = findViewById(R.id.toolbar_title);
        titleView.setText(String.format("%s %s", getResources().getString(R.string.daily_triggers_title), suffix));
    }

    /**
     * Truncates the date to the start of its day with getTimestampDayHead and keeps only the name
     * and user id of the given trigger.
     */
    private static DailyPainTrigger copyTriggerAndSetDay(DailyPainTrigger trigger, Date day) {
        day = DateUtils2.getTimestampDayHead(day);
        return new DailyPainTrigger(day, trigger.getName(), trigger.getUserId());
    }

    public static Intent createStartIntent(Context context) {
        return new Intent(context, DailyTriggersActivity.class);
    }

    /**
     * With no pending day in the controller the screen closes without a service call. Otherwise
     * the pending marks are written in a background task and the screen closes only from
     * onSuccess.
     */
    private void saveChanges() {
        if (controller.getShadingByDay().isEmpty()) {
            // nothing changed
            finish();
            return;
        }
        new ProgressDialogTask<Void, Void>(this) {
            @Override
            protected Void doInBackground2(Void... params) {
                MigraineService service = MigraineServiceFactory.getMigraineService();
                Map<Date, Set<String>> selectedTriggers = new HashMap<>();
                Map<Date, Set<String>> deselectedTriggers = new HashMap<>();
                // Each day can hold a true set and a false set; both are copied into new HashSets,
                // per day, for the single addOrRemoveDailyPainTriggers call.
                for (Map.Entry<Date, Map<Boolean, Set<String>>> entry : controller.getShadingByDay().entrySet()) {
                    Date day = entry.getKey();
                    for (Map.Entry<Boolean, Set<String>> entry2 : entry.getValue().entrySet()) {
                        if (entry2.getKey()) {
                            selectedTriggers.put(day, new HashSet<>(entry2.getValue()));
                        } else {
                            deselectedTriggers.put(day, new HashSet<>(entry2.getValue()));
                        }
                    }
                }
                service.addOrRemoveDailyPainTriggers(selectedTriggers, deselectedTriggers);
                return null;
            }

            @Override
            protected void onSuccess(Void unused) {
                DailyTriggersActivity.this.finish();
            }
        }.executeOnExecutor(MigraineService.EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.toolbar_back) {
            // The toolbar arrow goes through the dispatcher so the unsaved-changes check in the
            // back callback also applies to it.
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.button_subscribe) {
            Analytics.sendEventToAnalytics(this, "daily-tracker-screen-click-confirm");
            saveChanges();
        } else if (id == R.id.help_button) {
            Analytics.sendEventToAnalytics(this, "daily-tracker-screen-click-help");
            showHelp();
        } else if (id == R.id.catch_button) {
            launchForResult(CaughtTriggersActivity.createStartIntent(this), REQUEST_CODE_CATCH_TRIGGER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CATCH_TRIGGER) {
            if (resultCode == RESULT_OK_TRIGGER_CAUGHT) {
                loadTriggers();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        setContentView(R.layout.activity_daily_triggers);
        ActivityUtils.applyWindowInsets(this, R.id.root_layout);
        // Back navigation asks before discarding work: a two-button dialog offers discard, which
        // finishes, or save, which runs saveChanges.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean showWarning = false;
                // The warning needs at least one day with a non-empty true or false set; days
                // whose sets are empty do not count, while saveChanges only checks whether any day
                // is present.
                for (Map<Boolean, Set<String>> changeset : controller.getShadingByDay().values()) {
                    if (changeset.containsKey(true) && !changeset.get(true).isEmpty()) {
                        showWarning = true;
                        break;
                    } else if (changeset.containsKey(false) && !changeset.get(false).isEmpty()) {
                        showWarning = true;
                        break;
                    }
                }
                if (showWarning) {
                    ActionDialogFragment dialog = ActionDialogFragment.twoButtonsDialog(
                            getString(R.string.quit_without_saving_title),
                            getString(R.string.quit_without_saving_msg),
                            getString(R.string.no_thanks),
                            getString(R.string.save),
                            this::onDiscardClicked,
                            this::onSaveClicked);
                    dialog.show(getSupportFragmentManager(), null);
                } else {
                    // The callback disables itself so the dispatcher falls through to the default
                    // back handling, then re-enables; while still enabled, the dispatcher would
                    // call this callback again.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }

            private void onSaveClicked(View view) {
                Analytics.sendEventToAnalytics(DailyTriggersActivity.this,
                        "daily-tracker-confirmation-dialog-click-yes");
                saveChanges();
            }

            private void onDiscardClicked(View view) {
                Analytics.sendEventToAnalytics(DailyTriggersActivity.this,
                        "daily-tracker-confirmation-dialog-click-no");
                DailyTriggersActivity.this.finish();
            }
        });

        Intent intent = getIntent();
        // Set when the screen is opened from a trigger reminder, in which case that reminder is
        // dismissed.
        final boolean isOpenFromTriggerReminder = intent.getBooleanExtra(
                "trigger.reminder.open_activity", false);

        if (isOpenFromTriggerReminder) {
            TriggerReminderHelper.dismissTriggerReminder();
        }
        dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Dates in the title are formatted in GMT, not in the device's zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        final FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the week view, so a new one is added
        // only when none is found.
        triggerFragment = (WeekViewFragment) fm.findFragmentById(R.id.fragment_container);
        if (triggerFragment == null) {
            triggerFragment = WeekViewFragment.newInstance(
                    DateUtils2.getCurrentDayHeadWithTimezoneOffset());
            fm.beginTransaction().add(R.id.fragment_container, triggerFragment).commit();
        }
        // The listener is set again on every create, since a retained fragment instance keeps no
        // reference to this new activity.
        triggerFragment.listener = this::selectDay;

        // The controller is always built fresh and then takes back its pending marks from the
        // bundle when one exists.
        controller = new TriggerShadingController(true);
        if (savedInstanceState != null) {
            controller.restoreState(savedInstanceState);
            if (savedInstanceState.containsKey("selected_day")) {
                selectedDay = new Date(savedInstanceState.getLong("selected_day"));
            }
            if (savedInstanceState.containsKey("daily_trigger_date_count_map")) {
                dateCountMap = (Map<Date, Integer>) savedInstanceState.getSerializable(
                        "daily_trigger_date_count_map");
            }
        }

        final ViewGroup container = findViewById(R.id.root_layout);
        optionsView = findViewById(R.id.optionsView);
        optionsView.setAllowMultiSelect(true);
        optionsView.setController(this);
        optionsView.setListener(this);
        optionsView.setRootLayout(container);
        setupToolbar();
        // Without a restored day the screen starts on the start of today from DateUtils2.
        if (selectedDay == null) {
            selectedDay = DateUtils2.getCurrentDayHeadWithTimezoneOffset();
        }

        itemAdapter = new ShadedPainTriggerAdapter(true);
        optionsView.setItemAdapter(itemAdapter);

        NotificationIntent notificationIntent = new NotificationIntent(getIntent());
        // The notification bundle is read as a raw Map; only a Boolean.TRUE value under
        // ENABLE_CATCH_MODE switches the options view into catch mode.
        if (notificationIntent.getNotificationBundle() != null
                && Boolean.TRUE.equals(((Map) notificationIntent.getNotificationBundle()).get("ENABLE_CATCH_MODE"))) {
            optionsView.setMode(OptionsViewMode.CATCH);
        }

        // Called after the options view and adapter are set up, because the load's success path
        // refreshes them.
        loadTriggers();
        findViewById(R.id.button_subscribe).setOnClickListener(this);
        final ImageButton helpButton = findViewById(R.id.help_button);
        helpButton.setColorFilter(Color.WHITE);
        helpButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.catch_text)).setTypeface(PoppinsFont.MEDIUM.getTypeFace());

        final ImageButton catchButton = (ImageButton) findViewById(R.id.catch_button);
        catchButton.setColorFilter(Color.WHITE);
        catchButton.setOnClickListener(this);

        // The help wizard shows once, and the flag is cleared right after so later opens skip it.
        if (isFirstLaunch()) {
            // launch the help wizard
            showHelp();
            markFirstLaunchDone();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pending marks, the shown day in milliseconds and the count map, which onCreate
        // reads back under the same keys.
        controller.saveState(outState);
        outState.putLong("selected_day", selectedDay.getTime());
        outState.putSerializable("daily_trigger_date_count_map", (Serializable)dateCountMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSelected(NamedPatientCustomizable item) {
        // The options view reports a selected item here, and the matching local trigger is hidden.
        hideItem((PainTriggerRelation) item);
    }

    @Override
    public void onSaved(NamedPatientCustomizable item) {
        // A saved item only gains a PainTriggerItem if its name has none yet.
        addTriggerItem((PainTriggerRelation) item);
    }

    @Override
    public void onEdited(NamedPatientCustomizable item) {
        // An edited item counts as marking the trigger for its day; a deleted one as clearing it.
        markTriggerSelected((PainTriggerRelation) item);
    }

    @Override
    public void onDeleted(NamedPatientCustomizable item) {
        markTriggerDeselected((PainTriggerRelation) item);
    }

    @Override
    public void onSaveError(Exception exception, NamedPatientCustomizable item) {
        onItemError(exception, (PainTriggerRelation) item);
    }

    @Override
    public void onError2(Exception exception, String errorMsg) {
    }

    @Override
    public void save(NamedPatientCustomizable item) {
        // Hiding is persisted through the service via removeTrigger.
        removeTrigger((PainTriggerRelation) item);
    }

    @Override
    public PainTrigger createPainTrigger(PainTriggerRelation relation, CatchStatus catchStatus) {
        final PainTrigger painTrigger = CollectionHelper.findByName(MigraineServiceFactory.getMigraineService().findTriggers(),
                relation.getName());
        MigraineServiceFactory.getMigraineService().catchTrigger(painTrigger, catchStatus);
        return painTrigger;
    }

    @Override
    public ValidatedEntity validate(NamedPatientCustomizableParameters params) {
        // create pain trigger
        PainTrigger pt = new PainTrigger<>(params.getName());
        pt.setCategory(params.getCategory());
        ValidatedEntity<PainTrigger> validatedPT = MigraineServiceFactory.getMigraineService().createTrigger(pt);
        if (validatedPT.isValid()) {
            PainTrigger alreadyAdded = (PainTrigger) CollectionHelper.findByName(triggers, params.getName());
            if (alreadyAdded == null) {
                triggers.add(validatedPT.getEntity());
            } else {
                alreadyAdded.setVisible(true);
            }
        }
        // create daily pain trigger
        DailyPainTrigger dpt = new DailyPainTrigger(selectedDay, params.getName());
        dpt.setClientId(validatedPT.getEntity().getClientId());
        ValidatedEntity dpValidated = new ValidatedEntity<>(dpt);
        dpValidated.setAttributeErrors(validatedPT.getAttributeErrors());

        // create relation daily pain trigger
        ValidatedEntity<PainTriggerRelation> relationValidated = new ValidatedEntity<>(new PainTriggerRelation(dpt));
        relationValidated.setAttributeErrors(dpValidated.getAttributeErrors());

        return relationValidated;
    }

    @Override
    public void onPainTriggerSelected(PainTrigger trigger) {
        // animate the catch button for a successful catch
        final ImageButton catchButton = (ImageButton) findViewById(R.id.catch_button);
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.vibrate);
        anim.setRepeatCount(3);
        anim.setRepeatMode(Animation.REVERSE);
        catchButton.startAnimation(anim);

        PainTrigger pt = (PainTrigger) CollectionHelper.findByName(triggers, trigger.getName());
        pt.setCatchStatus(trigger.getCatchStatus());
        pt.setCatchDate(trigger.getCatchDate());
    }

    @Override
    public Class getEntityClass() {
        return PainTrigger.class;
    }

    @Override
    public void onFinished(Date startDate) {
        ToastUtils.getToastInstance(this, getString(R.string.change_saved),
                Toast.LENGTH_SHORT).show();
        if (startDate != null) {
            selectDay(startDate);
            triggerFragment.onDateSelected(startDate);
        }
    }

    /**
     * Save errors reported by the options view end here and have no effect.
     */
    public void onItemError(Exception exception, PainTriggerRelation relation) {
    }

    /**
     * Uses the day stamped by buildDayItems, or the start of today when none is set, records the
     * pending mark, plays haptic feedback and adds one to that day's count. Example: a day with no
     * entry goes to 1 and is highlighted in the week view.
     */
    public void markTriggerSelected(PainTriggerRelation item) {
        DailyPainTrigger dpt = (DailyPainTrigger) item.getBaseNPC();
        if (dpt.getDay() == null) {
            dpt = DailyTriggersActivity.copyTriggerAndSetDay(dpt, new Date());
        }
        controller.markShaded(dpt.getName(), dpt.getDay());
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(optionsView);
        Integer cnt = dateCountMap.get(dpt.getDay());
        if (cnt == null) {
            cnt = 0;
        }
        dateCountMap.put(dpt.getDay(), cnt + 1);
        triggerFragment.setDateSelected(dpt.getDay(), true);
    }

    /**
     * Records the pending unmark and lowers that day's count: 1 removes the entry and clears the
     * highlight, 3 becomes 2, and a day with no entry is left unchanged.
     */
    public void markTriggerDeselected(PainTriggerRelation item) {
        DailyPainTrigger dpt = (DailyPainTrigger) item.getBaseNPC();
        if (dpt.getDay() == null) {
            dpt = DailyTriggersActivity.copyTriggerAndSetDay(dpt, new Date());
        }
        controller.markUnshaded(dpt.getName(), dpt.getDay());
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(optionsView);
        Integer cnt = dateCountMap.get(dpt.getDay());
        if (cnt != null && cnt == 1) {
            dateCountMap.remove(dpt.getDay());
            triggerFragment.setDateSelected(dpt.getDay(), false);
        } else if (cnt != null) {
            dateCountMap.put(dpt.getDay(), cnt - 1);
        }
    }

    @Override
    public List convert(List relations) {
        List<PainTrigger> orderedPainTriggers = new ArrayList<>();
        for (Object relation : relations) {
            PainTriggerRelation painTriggerRelation = (PainTriggerRelation) relation;
            orderedPainTriggers.add((PainTrigger) CollectionHelper.findByName(triggers, painTriggerRelation.getName()));
        }
        triggers = orderedPainTriggers;
        MigraineServiceFactory.getMigraineService().updateNamedPatientCustomizablesOrder(orderedPainTriggers);

        List result = new ArrayList<>();
        for (Object relation : relations) {
            result.add(new ValidatedEntity((PainTriggerRelation) relation));
        }
        return result;
    }

    /**
     * An existing item for the name is kept as is; only unknown names get a new PainTriggerItem.
     */
    public void addTriggerItem(PainTriggerRelation relation) {
        if (!itemsByName.containsKey(relation.getName())) {
            final PainTriggerItem item = new PainTriggerItem<>(
                    IconResolver.getIconResourceId(relation, false),
                    false, relation);
            itemsByName.put(relation.getName(), item);
        }
    }

    /**
     * Changes only the local trigger, so buildDayItems skips it on days where it is not selected.
     */
    public void hideItem(PainTriggerRelation pr) {
        ((PainTrigger) CollectionHelper.findByName(triggers, pr.getName())).setVisible(false);
    }

    /**
     * Looks the trigger up by name in a fresh service list and hides it through the service.
     */
    public void removeTrigger(PainTriggerRelation pr) {
        String name = pr.getName();
        PainTrigger pt = (PainTrigger) CollectionHelper.findByName(
                MigraineServiceFactory.getMigraineService().findTriggers(), name);
        MigraineServiceFactory.getMigraineService().hideNamedPatientCustomizable(pt);
    }
}
