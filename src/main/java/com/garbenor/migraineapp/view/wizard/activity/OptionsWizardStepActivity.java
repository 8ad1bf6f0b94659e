/*
 * Runs one options-style step of the migraine wizard. It resolves a step context, builds the list
 * of selectable items on a background executor, and shows them in an options view that reports
 * edits, deletions, reorders and hides back to this activity. The context comes from a
 * serializable factory in the start intent or, failing that, from the wizard's current step; most
 * getters fall back to an empty string, zero, null or DURATION when no context exists. Every
 * change goes through the context and then scheduleRefresh, which marks the event changed and
 * re-evaluates buttons and extra layouts on the UI thread. Backing out after any change returns
 * the migraine event as the activity result.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.DateTimeUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.HapticFeedbackHelper;
import com.garbenor.migraineapp.util.PoppinsFont;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationSummaryFormatter;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableItem;
import com.garbenor.migraineapp.view.model.NamedPatientCustomizableParameters;
import com.garbenor.migraineapp.view.util.IconResolver;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.healthlogs.HealthLogRepositoryCompat;
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository;
import com.garbenor.service.healthlogs.ReliefEntryLogRepository;
import com.garbenor.service.healthlogs.SymptomVariationLogRepository;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;

import analytics.Analytics;
import di.DependencyInjection;
import logging.Logger;
import toast.ToastUtils;
import migraine.wizard.MigraineWizard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import services.common.ValidatedEntity;
import services.migraine.MedicationIntake;
import services.migraine.MigraineEvent;
import services.migraine.NamedPatientCustomizable;
import services.migraine.healthlog.MedicationIntakeLog;
import services.migraine.healthlog.ReliefEntryLog;
import services.migraine.wizard.WizardStepType;

/**
 * Generic over the customizable type, but item lists are handled as raw lists of
 * NamedPatientCustomizable and NamedPatientCustomizableItem values, with casts at each use.
 */
public class OptionsWizardStepActivity<T extends NamedPatientCustomizable<T>> extends BaseWizardStepActivity
        implements PatientCustomizableListener,
        PatientCustomizableRepository,
        WizardEventListener {

    /**
     * Tag for the log line and the exception report written when recording the migraine fails.
     */
    public static final String TAG4 = "com.garbenor.migraineapp.view.wizard.activity.OptionsWizardStepActivity";

    /**
     * Assigned in initOptionsView, which also registers this activity as the view's listener and
     * controller.
     */
    private OptionsView optionsView;

    protected TextView titleView;

    /**
     * Built lazily by ensureStepContext and then kept for the activity's lifetime; stays null
     * while no factory can be found, which is why nearly every accessor checks it.
     */
    private WizardStepContext stepContext;

    /**
     * Set by scheduleRefresh after any create, edit, delete, reorder or hide. It survives
     * recreation through the saved state bundle and decides on back press whether the event is
     * returned.
     */
    private boolean eventChanged = false;

    /**
     * Tracks only the header state; setViewMode ignores a request for the mode already set, so an
     * initial NONE request changes nothing.
     */
    private OptionsViewMode viewMode = OptionsViewMode.NONE;

    /**
     * Each repository is looked up once per activity instance; buildItemList uses them to fetch
     * the logs tied to the current migraine and one item.
     */
    private final MedicationIntakeLogRepository medicationLogRepo =
            (MedicationIntakeLogRepository) DependencyInjection.get(MedicationIntakeLogRepository.class);
    private final ReliefEntryLogRepository reliefEntryLogRepo =
            (ReliefEntryLogRepository) DependencyInjection.get(ReliefEntryLogRepository.class);
    private final SymptomVariationLogRepository symptomLogRepo =
            (SymptomVariationLogRepository) DependencyInjection.get(SymptomVariationLogRepository.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the event changed, the event goes into the result intent with RESULT_OK; otherwise
        // this callback sets no result before leaving.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (eventChanged) {
                    Intent result = new Intent();
                    result.putExtra("MIGRAINE_EVENT", getMigraineEvent());
                    setResult(Activity.RESULT_OK, result);
                }
                // Disabling the callback before re-dispatching lets the dispatcher fall through to
                // the default back handling instead of calling this callback again; re-enabling
                // keeps later back presses on the same path.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                setEnabled(true);
            }
        });
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState, or the changed flag is
            // lost on recreation.
            eventChanged = savedInstanceState.getBoolean("MIGRIANE_EVENT_CHANGED", false);
        }

        // Skipped when the activity is already finishing, so no views are wired and no background
        // load starts.
        if (!isFinishing()) {
            setUpTitleView();
            // Order matters: initOptionsView reads the stepContext field directly rather than
            // through ensureStepContext, so the context must be built before the options view is
            // set up, and the load then fills the store the view is bound to.
            ensureStepContext();
            setUpOptionsView();
            loadItemsAsync();
        }
    }

    @Override
    protected int getTitleResId() {
        ensureStepContext();
        return stepContext == null ? 0 : stepContext.getItemLimit();
    }

    protected void setUpTitleView() {
        binding.motionTop.titleLayout.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.titleView);
        titleView.setTypeface(PoppinsFont.MEDIUM.getTypeFace());
        titleView.setText(getTitleText());
    }

    /**
     * Adds the factory to the base wizard start intent as a serializable extra; ensureStepContext
     * reads that extra before trying the wizard.
     */
    public static Intent createStartIntent(Context context, Class<? extends OptionsWizardStepActivity> activityClass, WizardStepContextFactory factory, String stepKey) {
        Intent intent = BaseWizardStepActivity.createStartIntent(context, activityClass, stepKey);
        intent.putExtra("STEP_CONTEXT_FACTORY_KEY", factory);
        return intent;
    }

    /**
     * Only the first call that finds a factory builds the context. Lookup order is the intent
     * extra, then the wizard's current step; if both are missing an error is logged, the context
     * stays null, and the next call tries again.
     */
    protected void ensureStepContext() {
        if (stepContext == null) {
            WizardStepContextFactory factory =
                    getIntent() != null && getIntent().hasExtra("STEP_CONTEXT_FACTORY_KEY")
                            ? (WizardStepContextFactory) getIntent().getSerializableExtra("STEP_CONTEXT_FACTORY_KEY")
                            : null;
            if (factory == null) {
                MigraineWizard migraineWizard = MigraineWizard.getWizard();
                if (migraineWizard.getCurrentStep() != null) {
                    factory = migraineWizard.getCurrentStep().getContextFactory();
                } else {
                    Logger.error("current step is null!");
                }
            }
            if (factory != null) {
                stepContext = factory.newStepContext(this);
            }
        }
    }

    @Override
    protected String getStepKey() {
        ensureStepContext();
        return stepContext == null ? "" : stepContext.getStepName();
    }

    @Override
    protected String getStepName() {
        ensureStepContext();
        return stepContext == null ? "" : stepContext.getKey();
    }

    @Override
    protected boolean hasPrimaryExtraLayout() {
        // Only menstruation, reliefs and medication steps use the primary extra layout. Without a
        // context the step type is DURATION, which lands in the default branch and returns false.
        switch (getWizardStepType()) {
            case MENSTRUATION:
            case RELIEFS:
            case MEDICATION:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean hasSecondaryExtraLayout() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_options_wizard_step;
    }

    protected void setUpOptionsView() {
        optionsView = initOptionsView();
    }

    protected OptionsView initOptionsView() {
        // The adapter comes from the context's store and multi-select follows supportsDeselect;
        // listener, controller and root layout are set even without a context.
        optionsView = (OptionsView) findViewById(R.id.optionsView);
        if (stepContext != null) {
            optionsView.setItemAdapter(stepContext.getStore());
            optionsView.setAllowMultiSelect(stepContext.supportsDeselect());
        }
        optionsView.setListener(this);
        optionsView.setController(this);
        optionsView.setRootLayout(screenRoot);
        return optionsView;
    }

    protected void loadItemsAsync() {
        // The item list is built on MigraineService.EXECUTOR; on success the items are saved into
        // the context's store, the adapter is rebound to that store, and buttons and layouts
        // follow the new selection.
        loadTask = new ProgressDialogTask<Void, List>(this) {
            protected void applyItems(List i) {
                if (stepContext != null) {
                    stepContext.saveItems(i);
                    optionsView.setItemAdapter(stepContext.getStore());
                    updateButtonsState();
                    shouldShowTips();
                }
            }

            @Override
            protected void onSuccess(List items) {
                applyItems(items);
            }

            @Override
            protected List doInBackground2(Void... aVoid) {
                return buildItemList();
            }
        };
        loadTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    protected void setViewMode(OptionsViewMode mode) {
        // Header work runs only on an actual change of mode.
        if (viewMode != mode) {
            viewMode = mode;
            switch (viewMode) {
                case NONE:
                    // Outside arrange and edit the header shows the wizard progress once the
                    // wizard has started and a fixed string before that.
                    updateHeader(false, isWizardStarted() ? getProgressText() : getString(R.string.where_b));
                    break;
                case ARRANGE:
                    updateHeader(true, getString(R.string.arrange5));
                    break;
                case EDIT:
                    updateHeader(true, getString(R.string.edit));
                    break;
            }
        }
    }

    // Switches the header between the regular wizard look and the arrange/edit look.
    private void updateHeader(boolean editing, String title) {
        // Editing swaps the help icon for a confirm check and the back or close icon for a cancel,
        // hides the step title and the progress bar; the other branch restores all of these.
        if (editing) {
            helpIcon.setImageResource(R.drawable.ic_check);
            iconView.setImageResource(R.drawable.ic_cancel);
            titleView.setVisibility(View.GONE);
            titleLabel.setText(title);
        } else {
            helpIcon.setImageResource(R.drawable.ic_more);
            // A started wizard shows a back icon, one not yet started a close icon.
            iconView.setImageResource(isWizardStarted() ? R.drawable.ic_back : R.drawable.ic_close);
            titleView.setVisibility(View.VISIBLE);
        }
        titleLabel.setText(title);
        binding.progressBar.progressBar.setVisibility(editing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getHelpText() {
        ensureStepContext();
        return stepContext == null ? "" : stepContext.getAddLabel();
    }

    @Override
    protected MenuType[] getMenuTypes() {
        // Items the base class does not handle are passed on to the options view in
        // onMenuItemSelected; arrange and remove also switch the header mode there.
        return new MenuType[]{MenuType.ADD_ITEM, MenuType.ARRANGE_ITEMS, MenuType.REMOVE_ITEMS, MenuType.HIDE, MenuType.INFORMATION};
    }

    protected WizardStepContext getActiveStepContext() {
        return stepContext;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onClick(View v) {
        // While arranging or editing, exit and menu both leave the mode instead of doing their
        // usual action. Exit in arrange mode also clears the options view's arrange backup and
        // reloads the items from the context.
        if ((v == exitButton || v == menuButton)
                && (viewMode == OptionsViewMode.EDIT || viewMode == OptionsViewMode.ARRANGE)) {
            if (v == exitButton && viewMode == OptionsViewMode.ARRANGE) {
                optionsView.clearArrangeBackup();
                reloadItemsAsync();
            }
            optionsView.setMode(OptionsViewMode.NONE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateButtonsState();

        // A new load starts only when none is running, so resuming while the load from onCreate is
        // still running does not start a second one. Unlike loadItemsAsync, success here only
        // passes the built list to the context's saveOrder and does not refill or rebind the
        // store.
        if (loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask = new ProgressDialogTask<Void, List>(OptionsWizardStepActivity.this) {

                @Override
                protected void onSuccess(List items) {
                    applyItems(items);
                }

                @Override
                protected List doInBackground2(Void... aVoid) {
                    return buildItemList();
                }

                protected void applyItems(List i) {
                    if (getActiveStepContext() != null) {
                        getActiveStepContext().saveOrder(i);
                    }
                }
            };
            loadTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads back.
        outState.putBoolean("MIGRIANE_EVENT_CHANGED", eventChanged);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen drops any arrange or edit mode in both the options view and the
        // header.
        optionsView.setMode(OptionsViewMode.NONE);
        setViewMode(OptionsViewMode.NONE);
    }

    protected String getTitleText() {
        ensureStepContext();
        return stepContext == null ? "" : stepContext.getTitle();
    }

    private String getStepLabel() {
        ensureStepContext();
        return stepContext == null ? "" : stepContext.getSubtitle();
    }

    protected WizardStepContext getCurrentStep() {
        return stepContext;
    }

    @Override
    public WizardStepType getWizardStepType() {
        // DURATION is the fallback type when no context exists, which keeps hasPrimaryExtraLayout
        // false.
        return stepContext == null ? WizardStepType.DURATION : stepContext.getStepType();
    }

    /**
     * Runs on the background executor. Walks the context's available items in order and keeps
     * those that are selected or visible, so a hidden item still shows while selected. Each kept
     * item becomes a store item with its icon and selection flag; selected items in medication,
     * relief and symptom steps also get summary text and log flags from this migraine's logs for
     * that item. Without a context the result is empty.
     */
    protected List buildItemList() {
        List itemList = new ArrayList<>();
        // Both collections are copies made by the helpers below, so the loop works on a snapshot
        // of the context's data.
        Set selectedItems = getSelectedItems();
        List stepItems = getStepItems();
        for (int i = 0; i < stepItems.size(); i++) {
            NamedPatientCustomizable item = (NamedPatientCustomizable) stepItems.get(i);

            // Selection is tested by HashSet membership, so it relies on the items' equals and
            // hashCode.
            boolean isSelected = selectedItems.contains(item);
            if (isSelected || item.isVisible()) {
                int iconResId = IconResolver.getIconResourceId(item, false);

                if (stepContext != null) {
                    NamedPatientCustomizableItem wizardItem = stepContext.getStore().createItem(iconResId, isSelected, item);
                    // A selected medication with logs is summarized from its intake logs; without
                    // logs the summary falls back to the dose held on the item. The timer flag is
                    // true when any log has an active timer, e.g. three logs with one running
                    // timer gives true.
                    if (stepContext instanceof MedicationStepContext && isSelected) {
                        List<MedicationIntakeLog> medicationIntakeLogs =
                                HealthLogRepositoryCompat.getLogsByMigraineIdAndNpcId(medicationLogRepo, getMigraineEvent().getClientId(), item.getClientId());
                        boolean hasLogs = !medicationIntakeLogs.isEmpty();
                        wizardItem.setSummarizedText(
                                hasLogs
                                        ? MedicationSummaryFormatter.getMedicationSummarizedInfo(this, medicationIntakeLogs)
                                        : MedicationSummaryFormatter.getMedicationSummarizedInfo(((MedicationIntake) wizardItem.getItem()).getDose()));
                        wizardItem.setHasLogs(hasLogs);
                        wizardItem.setHasActiveTimer(medicationIntakeLogs.stream()
                                .anyMatch(MedicationIntakeLog::getHasActiveTimer));

                    }
                    // Relief summaries are always built from the logs, even when the list is
                    // empty, in which case hasLogs is false.
                    if (stepContext instanceof AppliedReliefActionsStepContext && isSelected) {
                        List<ReliefEntryLog> reliefEntryLogs =
                                HealthLogRepositoryCompat.getLogsByMigraineIdAndNpcId(reliefEntryLogRepo, getMigraineEvent().getClientId(), item.getClientId());
                        boolean hasLogs = !reliefEntryLogs.isEmpty();
                        wizardItem.setSummarizedText(
                                MedicationSummaryFormatter.getReliefSummarizedInfo(this, reliefEntryLogs));
                        wizardItem.setHasLogs(hasLogs);
                        wizardItem.setHasActiveTimer(reliefEntryLogs.stream()
                                .anyMatch(ReliefEntryLog::getHasActiveTimer));

                    }
                    // Symptom items get a summary and the log flag but no active-timer flag.
                    if (stepContext instanceof SymptomsStepContext && isSelected) {
                        List symptomVariationLogs =
                                HealthLogRepositoryCompat.getLogsByMigraineIdAndNpcId(symptomLogRepo, getMigraineEvent().getClientId(), item.getClientId());
                        boolean hasLogs = !symptomVariationLogs.isEmpty();
                        wizardItem.setSummarizedText(
                                MedicationSummaryFormatter.getSymptomSummarizedInfo(this, symptomVariationLogs));
                        wizardItem.setHasLogs(hasLogs);

                    }
                    itemList.add(wizardItem);
                }
            }
        }
        // In steps that allow deselecting, a placeholder labelled with the step subtitle is always
        // appended last, after every real item.
        if (stepContext != null && stepContext.supportsDeselect()) {
            itemList.add(stepContext.getStore().createPlaceholderItem(this, this.getStepLabel()));
        }
        return itemList;
    }

    /**
     * Returns a copy of the context's selection, or an empty immutable set when there is no
     * context or the context returns null, so callers never get null.
     */
    private Set getSelectedItems() {
        Set items = stepContext == null ? null : stepContext.getSelectedItems();
        return items == null ? Collections.EMPTY_SET : new HashSet<>(items);
    }

    /**
     * Same rule for the available items: a copied list, or an empty immutable list in place of
     * null.
     */
    private List getStepItems() {
        List items = stepContext == null ? null : stepContext.getAvailableItems();
        return items == null ? Collections.EMPTY_LIST : new ArrayList<>(items);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onEdited(NamedPatientCustomizable item) {
        // Locks on the migraine event object, the same lock onDeleted takes, so adding and
        // removing customizables on that event don't interleave; haptics and the refresh run after
        // the lock is released.
        synchronized (getMigraineEvent()) {
            if (stepContext != null) {
                stepContext.addCustomizable(item);
            }
        }
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(optionsView);
        scheduleRefresh();
    }

    protected void updateButtonsState() {
        int itemCount = stepContext == null ? 0 : stepContext.getStore().getItemCount();
        boolean hasSelected = false;
        boolean hasNone = false;
        // Only the first selected regular item decides the state.
        for (int i = 0; i < itemCount; i++) {
            NamedPatientCustomizableItem item = stepContext.getStore().getItemAt(i);
            // Items flagged as special are skipped. If the first selected regular item is the none
            // item, the step still counts as having a selection, but the extra layouts stay
            // hidden.
            if (item.isSelected() && !item.isSpecialItem()) {
                hasNone = item.isNoneItem();
                hasSelected = true;
                break;
            }
        }

        // For example, a medication step with one selected drug shows the extra layouts, while the
        // same step with only the none item selected hides them.
        if (hasPrimaryExtraLayout() && hasSelected && !hasNone) {
            showLayoutsDelayed();
        } else {
            hideLayouts();
        }

        // Before the wizard has started only the layouts are updated; afterwards the screen
        // transitions to its end state when something is selected and back to its start state when
        // nothing is.
        if (!isWizardStarted()) {
            return;
        }

        if (!hasSelected) {
            transitionToStart();
        } else {
            transitionToEnd();
        }
    }

    @Override
    protected void onNextClicked() {
        // Marks next as clicked before submitting, and passes this activity as the wizard event
        // listener.
        setNextClicked();
        submitNextWithCallback(null, this);
    }

    protected void refreshWizardState() {
        // Marks next as clicked and then re-evaluates buttons and layouts from the store's current
        // selection.
        setNextClicked();
        updateButtonsState();
    }

    protected void scheduleRefresh() {
        // The flag is set on the calling thread right away; runOnUiThread runs the refresh
        // immediately when already on the UI thread and posts it otherwise, so this can be called
        // from any thread.
        eventChanged = true;
        runOnUiThread(() -> refreshWizardState());
    }

    @Override
    public boolean onMenuItemSelected(MenuType item) {
        // Items the base class leaves unhandled go to the options view first; arrange and remove
        // also show that mode's hint as a long toast and switch the header. Returns true in every
        // case, so the menu treats each item as handled.
        if (!super.onMenuItemSelected(item)) {
            optionsView.onMenuItemSelected(item);

            //custom menu items
            if (item == MenuType.ARRANGE_ITEMS) {
                ToastUtils.getToastInstance(this, optionsView.getModeTitleResId(OptionsViewMode.ARRANGE), Toast.LENGTH_LONG).show();
                setViewMode(OptionsViewMode.ARRANGE);
            } else if (item == MenuType.REMOVE_ITEMS) {
                ToastUtils.getToastInstance(this, optionsView.getModeTitleResId(OptionsViewMode.EDIT), Toast.LENGTH_LONG).show();
                setViewMode(OptionsViewMode.EDIT);
            }

        }
        return true;
    }

    protected void reloadItemsAsync() {
        // Unlike loadItemsAsync, clears the store before saving the rebuilt items and notifies the
        // existing adapter instead of rebinding; onClick uses this when exit leaves arrange mode.
        loadTask = new ProgressDialogTask<Void, List>(this) {
            protected void applyItems(List i) {
                if (stepContext != null) {
                    stepContext.store.clearItems();
                    stepContext.saveItems(i);
                    stepContext.store.notifyDataSetChanged();
                }
            }

            @Override
            protected void onSuccess(List items) {
                applyItems(items);
            }

            @Override
            protected List doInBackground2(Void... aVoid) {
                return buildItemList();
            }
        };
        loadTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    /**
     * Persists the current event through the migraine service. Any exception is logged and
     * reported; only NotPersistedException leads on to handleMissingClientId, with a null id when
     * there is no event.
     */
    private void recordCurrentMigraine() {
        try {
            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
            migraineService.recordMigraineEvent(getMigraineEvent());
        } catch (final Exception e) {
            Logger.tag(TAG4).error(e, "recordCurrentMigraine exception: ");
            MainApplication.reportException(TAG4, e);
            if (e instanceof NotPersistedException) {
                handleMissingClientId(getMigraineEvent() == null ? null : getMigraineEvent().getClientId());
            }
        }
    }

    /**
     * The deleted-item dialog and analytics event appear when the id is null or the service finds
     * no migraine with that id; if the migraine still exists nothing is shown.
     */
    private void handleMissingClientId(String clientId) {
        boolean removeItem = true;
        if (clientId != null) {
            MigraineService migraineService = MigraineServiceFactory.getMigraineService();
            MigraineEvent migraineEvent = migraineService.getMigraineByClientId(clientId);
            removeItem = (migraineEvent == null);
        }

        if (removeItem) {
            Analytics.sendEventToAnalytics(this, "wizard-summary-event-clientid-null-remove-item");
            DialogUtils.showConfirmDeletedSyncableErrorDialog(this);
        }
    }

    // Tips are due again four days after they were last seen.
    protected boolean shouldShowTips() {
        long lastSeen = SettingsRepositoryFactory.Companion.getInstance().getLong("WIZARD_TIPS_LAST_SEEN", 0L);
        // The stored value is epoch milliseconds, with zero when never saved. For example, tips
        // last seen at noon on day one are due again from noon on day five.
        Date lastSeenDate = DateTimeUtils.addDays(new Date(lastSeen), 4);
        return lastSeenDate.getTime() <= System.currentTimeMillis();
    }

    @Override
    public boolean onEventClicked(MigraineEvent event) {
        // Returns false, leaving event clicks to other handlers.
        return false;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onDeleted(NamedPatientCustomizable item) {
        // Uses the same event lock as onEdited before removing through the context.
        synchronized (getMigraineEvent()) {
            if (stepContext != null) {
                stepContext.removeCustomizable(item);
            }
        }
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(optionsView);
        scheduleRefresh();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public ValidatedEntity validate(NamedPatientCustomizableParameters parameters) {
        // Creates the customizable through the context and schedules a refresh even when there is
        // no context and the result is null.
        ValidatedEntity result = stepContext == null ? null : stepContext.createCustomizable(parameters);
        scheduleRefresh();
        return result;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getEntityClass() {
        // Null without a context; otherwise the item class the context reports.
        return stepContext == null ? null : stepContext.getItemClass();
    }

    /**
     * No-op: saves, errors and selections reported through these callbacks cause no action in this
     * activity.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void onSaved(NamedPatientCustomizable item) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onError2(Exception e, String errorMessage) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onSaveError(Exception e, NamedPatientCustomizable item) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onSelected(NamedPatientCustomizable item) {
    }

    @SuppressWarnings({"rawtypes"})
    @Override
    public List convert(List items) {
        // Passes the new order to the context and returns the list it gives back, or null without
        // a context; the refresh is scheduled in either case.
        List itemList = stepContext == null ? null : stepContext.updateOrder(items);
        scheduleRefresh();
        return itemList;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void save(NamedPatientCustomizable item) {
        // The event is recorded before the item is hidden; a failure is caught inside
        // recordCurrentMigraine, so hiding and the refresh still go ahead.
        recordCurrentMigraine();
        if (stepContext != null) {
            stepContext.hideCustomizable(item);
        }
        scheduleRefresh();
    }
}
