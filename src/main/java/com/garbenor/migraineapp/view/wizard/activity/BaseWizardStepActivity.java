/*
 * Base activity for one screen of a migraine-recording wizard, running in one of two modes chosen
 * by the WIZARD_STARTED intent extra. Inside a running MigraineWizard, next, back and not-now move
 * the shared wizard singleton between steps. Standalone, the screen edits one event loaded by
 * client id, and confirm records it and returns to the summary. onCreate picks the mode, inflates
 * a shared panel that holds the subclass's content layout, then binds views, menu and listeners.
 * Service calls run on background ProgressDialogTasks, and their results come back on the UI
 * thread to toast validation messages or to navigate. A fair lock guards the event across loader
 * and save threads.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import listeners.HomeCardMenuListener;
import app.dialogs.MenuBottomSheetFragment;
import app.resources.R;
import app.ui.binding.ViewStubPanelBinding;
import logging.Logger;
import toast.ToastUtils;
import broadcast.BroadcastManagers;
import analytics.Analytics;
import cache.retrofit.ActivityUtils;
import utils.StringUtils;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;
import com.garbenor.android.common.analytics.AnalyticsTrackingType;
import com.garbenor.android.common.dao.NotPersistedException;
import com.garbenor.android.common.PreferenceUtils;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.reactnative.RNEventEmitter;
import com.garbenor.migraineapp.util.LatoFont;
import com.garbenor.migraineapp.util.PoppinsFont;
import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.util.DialogUtils;
import com.garbenor.migraineapp.util.extensions.ContextExtensionsKt;
import com.garbenor.migraineapp.view.activity.ThemedMigraineActivity;
import com.garbenor.migraineapp.view.activity.healthevent.HealthEventRecordActivity;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.model.BottomSheetMenuItem;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.util.WizardMenuFactory;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.TranslationUtils;
import com.skydoves.balloon.Balloon;

import migraine.wizard.MigraineWizard;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.health.history.HealthEvent;
import services.migraine.health.history.HealthEventType;
import services.migraine.wizard.WizardStepType;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.function.Consumer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * Subclasses supply the step's name, key, type, title, content layout and whether extra summary
 * layouts exist. This class handles navigation, the help display and the hide/unhide menu, and
 * hears its own buttons through onClick and bottom-sheet choices through onMenuOptionSelected.
 */
public abstract class BaseWizardStepActivity extends ThemedMigraineActivity
        implements View.OnClickListener, HomeCardMenuListener {

    private static final String TAG = BaseWizardStepActivity.class.getName();

    /**
     * getPrefKey uses this to turn spaces in the step key into underscores, so a key "Pain Level"
     * gives the suffix "Pain_Level".
     */
    private static final Pattern SPACE_PATTERN = Pattern.compile(" ");

    /**
     * Fair ReentrantLock guarding the event field. loadMigraineEvent writes the field while
     * holding it, and getMigraineEvent and the record tasks read the field under the same lock. A
     * reader therefore waits until a background load has finished.
     */
    private final Lock lock = new ReentrantLock(true);

    /**
     * Passed to the menu sheet when it opens and then cleared by showMenuDialog, so it only
     * affects the next opening.
     */
    protected boolean menuPending = false;

    /**
     * Default menu type handed to MenuBottomSheetFragment; the local menuType variables in
     * setupMenuItems and updateMenuItemForHideState shadow it.
     */
    protected MenuType menuType = MenuType.INFORMATION;

    /**
     * Last next-step task started in wizard mode. runWizardStep drops new requests while this task
     * has not reached FINISHED, so repeated taps cannot queue several goToNextStep calls.
     */
    private ProgressDialogTask saveTask;

    /**
     * Null until loadProgress binds it; updateProgress does nothing while it is null.
     */
    private ProgressBar progressBar;

    /**
     * Set by setNextClicked; decides whether runWizardStep logs the step as click-next or
     * click-skip. Nothing in this class sets it back to false.
     */
    private boolean nextClicked;

    /**
     * Back handler registered in onCreate. dispatchBackPress turns it off for one call so the
     * dispatcher falls through to the default back behaviour.
     */
    private OnBackPressedCallback backCallback;

    /**
     * Event being edited: in wizard mode the wizard's own event, otherwise the one loaded by
     * client id on a background thread. Read it through getMigraineEvent so the lock is respected.
     */
    protected MigraineEvent event;

    protected ProgressDialogTask loadTask;

    /**
     * The view fields below are assigned from the shared panel binding in onCreate and bindViews,
     * and are null before onCreate reaches that point.
     */
    protected RelativeLayout screenRoot;
    protected ConstraintLayout contentLayout;
    protected MotionLayout motionLayout;
    protected FrameLayout backButton;
    protected FrameLayout nextButton;
    protected FrameLayout confirmButton;
    protected FrameLayout summaryButton;
    protected LinearLayout extraLayout;
    protected FrameLayout exitButton;
    protected FrameLayout menuButton;

    protected ImageView iconView;
    protected ImageView helpIcon;
    protected ImageView arrowIcon;

    protected TextView titleLabel;
    protected TextView subtitleLabel;
    protected TextView helpText;

    /**
     * Bottom-sheet items built by setupMenuItems; stays null when getMenuTypes returns no types.
     */
    protected List<BottomSheetMenuItem> menuItems;
    /**
     * Dismissed when the menu button is tapped, if it is showing at that moment.
     */
    protected Balloon helpBalloon;
    protected ViewStubPanelBinding binding;
    /**
     * True while the period health-event screen is being launched from the summary button.
     * onDestroy checks it so that leaving for that screen does not finish the wizard, and onResume
     * clears it.
     */
    private boolean launchingRecord;

    /**
     * Position of the hide or unhide item inside menuItems, or -1 when the menu has none;
     * updateMenuItemForHideState swaps the item at this index.
     */
    private int menuHideIndex = -1;

    /**
     * Registered in onResume and removed in onPause, so it only reacts to sync broadcasts while
     * the screen is in the foreground.
     */
    private final BroadcastReceiver syncDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // after a sync, check that the current event still exists
            if (isVisible() && event != null) {
                // A null or empty client id makes verifySyncableExists return without a lookup.
                String syncableClientId = event.getClientId();
                verifySyncableExists(syncableClientId, "%s-bg-sync-event-deleted");
            }
        }
    };

    /**
     * Summary, exit and the three navigation buttons all route to onClick. The menu button and the
     * help frame get their listeners in setupMenuItems and onCreate.
     */
    private void bindClickListeners() {
        nextButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
    }

    private void showMenuDialog() {
        // menuPending is read before it is cleared, so the sheet sees the pending value for this
        // opening only.
        MenuBottomSheetFragment.newInstance(getStepName(), menuItems, menuPending, menuType)
                .show(getSupportFragmentManager(), MenuBottomSheetFragment.TAG);
        this.menuPending = false;
    }

    /**
     * Shows the deleted-event dialog once the event behind this screen has been found missing.
     * eventLogName must hold one %s, which is filled with eventLabel; a null or empty name skips
     * the analytics event.
     */
    private void confirmDeletedSyncable(String eventLogName, String eventLabel) {
        // eventLogName is the format of the event sent with sendEventToAnalytics
        if (!StringUtils.isNullOrEmpty(eventLogName)) {
            // For example, "%s-bg-sync-event-deleted" with a step name logs that name followed by
            // -bg-sync-event-deleted.
            Analytics.sendEventToAnalytics(this, String.format(eventLogName, eventLabel));
        }

        // if the wizard is running, finish the wizard and notify user on completion
        // else, just show the confirm deleted syncable dialog
        if (isWizardStarted()) {
            ProgressDialogTask<Void, Void> progressDialogTask =
                    new ProgressDialogTask<Void, Void>(this) {
                        @Override
                        protected Void doInBackground2(Void... params) {
                            MigraineWizard.getWizard().finish(true);
                            return null;
                        }

                        @Override
                        protected void onSuccess(Void refreshStatus) {
                            DialogUtils.showConfirmDeletedSyncableErrorDialog(BaseWizardStepActivity.this);
                        }

                        @Override
                        public void onError(Exception e) {
                            DialogUtils.showConfirmDeletedSyncableErrorDialog(BaseWizardStepActivity.this);
                            // A NotPersistedException is only logged and reported here; any other
                            // error also goes through the task's default error handling after the
                            // dialog.
                            if (e instanceof NotPersistedException) {
                                Logger.tag(TAG).error(e, "NotPersistedException");
                                MainApplication.reportException(TAG, e);
                            } else {
                                super.onError(e);
                            }
                        }
                    };
            progressDialogTask.executeOnExecutor(MigraineService.EXECUTOR);
        } else {
            DialogUtils.showConfirmDeletedSyncableErrorDialog(this);
        }
    }

    static String getLogTag() {
        return TAG;
    }

    private void sendScreenEvent(String eventLogName) {
        Analytics.sendEventToAnalytics(this, String.format(eventLogName, getStepName()));
    }

    /**
     * Sets the bar to from at once, then after 600 ms animates its progress to to over one second,
     * decelerating.
     */
    private void animateProgressBar(ProgressBar progressBar, int from, int to) {
        progressBar.setProgress(from);
        ObjectAnimator animation = ObjectAnimator
                .ofInt(progressBar, "progress", to);
        animation.setStartDelay(600);
        animation.setDuration(1000);
        animation.setInterpolator(new DecelerateInterpolator(2));
        animation.start();
    }

    /**
     * The null checks let this run whatever buttons have been bound. enableButtons undoes it for
     * the same five buttons.
     */
    private void disableButtons() {
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
        }

        if (nextButton != null) {
            nextButton.setEnabled(false);
        }

        if (summaryButton != null) {
            summaryButton.setEnabled(false);
        }

        if (exitButton != null) {
            exitButton.setEnabled(false);
        }

        if (backButton != null) {
            backButton.setEnabled(false);
        }
    }

    /**
     * Looks up the event by client id on a background task. A null result is treated as deletion
     * and leads to confirmDeletedSyncable with logEventName and the step name. Lookup failures are
     * only reported and never shown to the user.
     */
    private void verifySyncableExists(String syncableClientId, String logEventName) {
        if (StringUtils.isNullOrEmpty(syncableClientId)) {
            return;
        }

        ProgressDialogTask<String, Boolean> progressDialogTask =
                new ProgressDialogTask<String, Boolean>(this) {
                    @Override
                    protected Boolean doInBackground2(String... arg0) {
                        MigraineEvent migraine = MigraineServiceFactory
                                .getMigraineService()
                                .getMigraineByClientId(arg0[0]);
                        // True means the event still exists; false leads to the deleted-event
                        // dialog.
                        return migraine != null;
                    }

                    @Override
                    protected void onSuccess(Boolean refreshStatus) {
                        if (!refreshStatus) {
                            confirmDeletedSyncable(logEventName, getStepName());
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        MainApplication.reportException(getLogTag(), e);
                    }
                };
        progressDialogTask.executeOnExecutor(MigraineService.EXECUTOR, syncableClientId);
    }

    /**
     * When this activity is the task root there is no screen behind it, so the summary screen is
     * opened with the back stack cleared before the default back press. Otherwise the default back
     * press alone returns to the screen that started this one.
     */
    private void returnToSummary() {
        if (isTaskRoot()) {
            UiUtils.showMigraineSummaryScreenAndClearBackstack(this, getMigraineEvent(), null);
            dispatchBackPress();
        } else {
            dispatchBackPress();
        }
    }

    private void enableButtons() {
        if (confirmButton != null) {
            confirmButton.setEnabled(true);
        }

        if (nextButton != null) {
            nextButton.setEnabled(true);
        }

        if (summaryButton != null) {
            summaryButton.setEnabled(true);
        }

        if (exitButton != null) {
            exitButton.setEnabled(true);
        }

        if (backButton != null) {
            backButton.setEnabled(true);
        }
    }

    /**
     * Asks the service whether this wizard step is hidden and updates the hide menu item to match.
     */
    private void loadMenuHiddenState() {
        // Without menu items there is no hide entry to update, so the service is not asked.
        if (menuItems == null || menuItems.isEmpty()) {
            return;
        }

        (new ProgressDialogTask<Void, Boolean>(this) {

            @Override
            protected Boolean doInBackground2(Void... voids) {
                return MigraineServiceFactory
                        .getMigraineService()
                        .isWizardStepHidden(getWizardStepType());
            }

            @Override
            protected void onSuccess(Boolean hidden) {
                updateMenuItemForHideState(hidden);
            }

            @Override
            public void onError(Exception e) {
                MainApplication.reportException(getLogTag(), e);
            }

        }).executeOnExecutor(MigraineService.EXECUTOR);
    }

    /**
     * hide is the state read from or just saved to the service. The current item's type shows the
     * state already displayed: an UNHIDE item means hidden, a HIDE item means visible. The item is
     * replaced only when the two differ. For example, a HIDE item with hide true becomes an UNHIDE
     * item with the unhide label and icon.
     */
    private void updateMenuItemForHideState(Boolean hide) {
        if (menuHideIndex == -1) {
            return;
        }

        if (hide && menuItems.get(menuHideIndex).getType() == MenuType.UNHIDE) {
            // previously hidden and still hidden.. skip
            return;
        } else if (!hide && menuItems.get(menuHideIndex).getType() == MenuType.HIDE) {
            // previously visible and still visible. skip
            return;
        }

        int resId = hide ? R.string.resId_unhidePanelIcon :   // previously visible but hidden now
                R.string.resId_hidePanelIcon;                   // previously hidden but visible now
        int iconResId = hide ? R.drawable.menu_unhide_icon :
                R.drawable.menu_hide_icon;
        MenuType menuType = hide ? MenuType.UNHIDE : MenuType.HIDE;
        menuItems.set(menuHideIndex, new BottomSheetMenuItem(resId, iconResId, menuType));
    }

    /**
     * Turns the custom callback off so the dispatcher uses the default back behaviour instead of
     * handleBackPress, then turns it back on for the next press.
     */
    private void dispatchBackPress() {
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
        backCallback.setEnabled(true);
    }

    /**
     * Animates from the bar's current value to the wizard's progress times 100, the same scale
     * loadProgress uses for the max. At step 3 of 5 the max is 500 and the target is 300.
     */
    private void updateProgress() {
        if (progressBar == null) {
            return;
        }

        MigraineWizard wizard = MigraineWizard.getWizard();
        animateProgressBar(progressBar, progressBar.getProgress(),
                wizard.getProgress() * 100);
    }

    /**
     * Saves the hidden flag for this step type through the service while a progress dialog is
     * shown. On success it toasts the hidden or unhidden template filled with the step key, then
     * updates the menu item with the same flag. No onError is overridden here.
     */
    private void toggleWizardStepHidden(final boolean hidden) {
        ProgressDialogTask<Void, Void> progressDialogTask =
                new ProgressDialogTask<Void, Void>(this) {
                    @Override
                    protected Void doInBackground2(Void... voids) {
                        MigraineServiceFactory
                                .getMigraineService()
                                .updateWizardStepHiddenStatus(getWizardStepType(), hidden);
                        return null;
                    }

                    @Override
                    protected void onSuccess(Void result) {
                        // show toast indicating that the wizard step has been hidden or unhidden
                        int formatResId = hidden ?
                                R.string.resId_templateWizardStepHiddenToastMessage :
                                R.string.resId_templateWizardStepUnhiddenToastMessage;
                        Context context = BaseWizardStepActivity.this;
                        String toastMessage = String.format(
                                context.getString(formatResId), getStepKey());
                        ToastUtils.getToastInstance(context, toastMessage, Toast.LENGTH_SHORT)
                                .show();

                        // update the menu item
                        updateMenuItemForHideState(hidden);
                    }
                };
        progressDialogTask.setShowProgressDialog(true);
        progressDialogTask.setUseNewProgressDialogStyle(true);
        progressDialogTask.executeOnExecutor(MigraineService.EXECUTOR);
    }

    /**
     * SharedPreferences key for the auto-show-help flag: the class name, a dot, then the step key
     * with spaces turned into underscores.
     */
    private String getPrefKey() {
        String key = SPACE_PATTERN.matcher(getStepKey()).replaceAll("_");
        return TAG + "." + key;
    }

    /**
     * In wizard mode the wizard decides whether going back is allowed. An invalid result is
     * toasted and the screen stays; a valid one runs the default back press. Outside the wizard
     * the screen returns straight to the summary.
     */
    private void handleBackPress() {
        if (isWizardStarted()) {
            ProgressDialogTask<Void, ValidatedEntity> progressDialogTask =
                    new ProgressDialogTask<Void, ValidatedEntity>(this) {
                        @Override
                        protected ValidatedEntity doInBackground2(Void... params) {
                            MigraineWizard wizard = MigraineWizard.getWizard();
                            return wizard.goBack();
                        }

                        @Override
                        protected void onSuccess(ValidatedEntity goBack) {
                            // The result can arrive after the screen has left the foreground, and
                            // then nothing is shown and no navigation happens.
                            if (!BaseWizardStepActivity.this.isVisible()) {
                                return;
                            }

                            if (!goBack.isValid()) {
                                String message = TranslationUtils.getTranslatedTextForMigraine(goBack);
                                ToastUtils.getToastInstance(BaseWizardStepActivity.this, message, Toast.LENGTH_LONG).show();
                            } else {
                                dispatchBackPress();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            if (e instanceof NotPersistedException) {
                                Logger.tag(TAG).error(e, "NotPersistedException");
                                MainApplication.reportException(TAG, e);
                                // A persistence failure leads to an existence check of the event,
                                // which shows the deleted dialog if the event is gone.
                                verifySyncableExists(getMigraineEvent().getClientId(), "%s-back-pressed-event-deleted");
                            } else {
                                super.onError(e);
                            }
                        }
                    };

            progressDialogTask.executeOnExecutor(MigraineService.EXECUTOR);
        } else {
            runOnUiThread(this::returnToSummary);
        }
    }

    /**
     * Builds an intent that opens a step inside the running wizard. NEXT_STEP_NAME carries
     * stepType, and migraine_type is 2 when the wizard is in review mode and 1 otherwise.
     */
    public static Intent createStartInWizardIntent(Context context, Class<? extends BaseWizardStepActivity> cls, String stepType) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("WIZARD_STARTED", true);
        intent.putExtra("NEXT_STEP_NAME", stepType);

        MigraineWizard wizard = MigraineWizard.getWizard();
        intent.putExtra("migraine_type", wizard.isReviewMode() ? 2 : 1);
        return intent;
    }

    /**
     * Builds an intent for editing a single event outside the wizard. Without WIZARD_STARTED,
     * isWizardStarted returns false and onCreate loads the event by this id.
     */
    public static Intent createStartIntent(Context context, Class<? extends BaseWizardStepActivity> cls, String migraineClientId) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("MIGRAINE_EVENT_ID", migraineClientId);
        return intent;
    }

    /**
     * Builds menuItems from getMenuTypes in the order given, looking each type up in the default
     * wizard options. INFORMATION is left out when getHelpText returns null. For the default
     * {HIDE, INFORMATION} with no help text, the list holds only the hide item and menuHideIndex
     * is 0. A null or empty type array returns before the menu button is shown.
     */
    private void setupMenuItems() {
        MenuType[] menuTypes = getMenuTypes();
        if (menuTypes == null || menuTypes.length <= 0) {
            return;
        }

        menuItems = new ArrayList<>();
        Map<MenuType, BottomSheetMenuItem> menuOptions = WizardMenuFactory.getDefaultWizardOptions();

        MenuType menuType;
        for (int i = 0, menuTypesLength = menuTypes.length; i < menuTypesLength; i++) {
            menuType = menuTypes[i];
            if (menuType == MenuType.INFORMATION && getHelpText() == null) {
                continue;
            }
            menuItems.add(menuOptions.get(menuType));

            // save the index of the hide menu item; this is used for updating the state
            // of this specific menu item
            if (menuType == MenuType.HIDE || menuType == MenuType.UNHIDE) {
                // If both HIDE and UNHIDE are listed, the later one's index is kept.
                menuHideIndex = menuItems.size() - 1;
            }
        }

        // load the menu hidden state only after the menu items have been loaded
        loadMenuHiddenState();

        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(this);
    }

    /**
     * Maps the views of the shared panel binding onto the roles this class uses, sets fonts and
     * the help text, builds the menu, then shows either the standalone or the wizard controls.
     * Each role takes the binding field named on the right, so this is where to see which panel
     * view plays which role.
     */
    private void bindViews() {
        binding.motionTop.headerText.setTypeface(PoppinsFont.MEDIUM.getTypeFace());
        exitButton = binding.progressBar.centerFrame;
        iconView = binding.progressBar.centerImage;
        arrowIcon = binding.motionTop.endImage;
        backButton = binding.motionTop.mediaFrame;
        confirmButton = binding.motionTop.badgeFrame;
        summaryButton = binding.motionTop.overlayFrame;
        extraLayout = binding.motionTop.controlsLayout;
        nextButton = binding.motionTop.headerFrame;
        subtitleLabel = binding.motionTop.subtitleText;
        subtitleLabel.setTypeface(PoppinsFont.MEDIUM.getTypeFace());
        binding.motionTop.titleText.setTypeface(LatoFont.REGULAR.getTypeFace());
        titleLabel = binding.progressBar.progressText;
        titleLabel.setTypeface(LatoFont.SEMIBOLD.getTypeFace());

        // getHelpText is subclass code. A NullPointerException from it is only printed and any
        // other exception is reported. In both cases helpContent stays null, so no help text is
        // bound and helpText stays null.
        String helpContent = null;
        try {
            helpContent = getHelpText();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            MainApplication.reportException(BaseWizardStepActivity.getLogTag(), ex);
        }

        if (null != helpContent) {
            helpText = binding.titleText;
            // Help text is HTML, parsed in legacy mode.
            helpText.setText(Html.fromHtml(helpContent, Html.FROM_HTML_MODE_LEGACY));
        }
        TextView headerText = binding.motionTop.headerText;
        headerText.setTypeface(PoppinsFont.MEDIUM.getTypeFace());

        // A title resource id of 0 or less leaves the header text unchanged. Otherwise the title
        // is lower-cased before StringUtils.textStartingWithCapitalLetter is applied.
        if (getTitleResId() > 0) {
            String name = getString(getTitleResId()).toLowerCase();
            headerText.setText(StringUtils.textStartingWithCapitalLetter(name));
        }

        menuButton = binding.progressBar.rightFrame;
        helpIcon = binding.progressBar.rightImage;

        setupMenuItems();

        // Standalone mode: the exit button and up-arrow icon are shown, back is hidden but keeps
        // its space, next is shown, and the motion layout jumps to its end state. The summary
        // button appears only when the subclass has a primary extra layout, and the extra layout
        // only when it has both a primary and a secondary one.
        if (!isWizardStarted()) {
            titleLabel.setText(R.string.resId_wizardDefaultMenuLabel);
            exitButton.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ic_arrow_up);

            // show next button and hide back and confirm buttons
            confirmButton.setVisibility(View.GONE);
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            binding.progressBar.progressBackdrop.setVisibility(View.VISIBLE);

            binding.motionTop.endImage.setVisibility(View.GONE);
            binding.motionTop.startImage.setVisibility(View.VISIBLE);

            motionLayout.setProgress(1.0f);
            if (hasPrimaryExtraLayout()) {
                summaryButton.setVisibility(View.VISIBLE);
                if (hasSecondaryExtraLayout()) {
                    extraLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Wizard mode: the title shows step progress such as "3/5".
            titleLabel.setText(getProgressText());
            backButton.setEnabled(true);
        }
    }

    /**
     * Defaults to true, so help auto-shows until saveAutoShowDisabled stores false under this
     * step's key.
     */
    private boolean shouldShowHelp() {
        SharedPreferences prefs = PreferenceUtils.getDefaultSharedPreferences(this);
        return prefs.getBoolean(getPrefKey(), true);
    }

    /**
     * These adapters let the step tasks re-enable the buttons through a Consumer. runWizardStep
     * always passes null, so the argument is not used.
     */
    private void enableButtonsOnError(Exception ignored) {
        enableButtons();
    }

    private void enableButtonsOnRecordError(Exception ignored) {
        enableButtons();
    }


    /**
     * Runs on its own thread. The latch is counted down only after the lock has been taken, so
     * onCreate's await returns once the lock is held. Any later getMigraineEvent call or record
     * task then blocks until the lookup has assigned event.
     */
    private void loadMigraineEvent(CountDownLatch latch, final String migraineEventId) {
        lock.lock();
        try {
            latch.countDown();
            event = MigraineServiceFactory.getMigraineService()
                    .getMigraineByClientId(migraineEventId);
        } finally {
            lock.unlock();
        }
    }

    private void onHelpClicked(View v) {
        toggleHelp();
    }

    /**
     * WizardHelpTask does no background work. Its onPostExecute shows the help text on the UI
     * thread and then stores that auto-show is disabled.
     */
    private void showHelpAfterDelay() {
        new WizardHelpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showPrimaryLayout() {
        summaryButton.setVisibility(View.VISIBLE);
    }

    private void showSecondaryLayout() {
        extraLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Links the event to the most recent menstruation health event the service finds within a
     * window of 35 from the event's start time, or clears the link when there is none.
     * daysOfPeriod counts calendar days in the device time zone, counting both ends: a period
     * starting on the 3rd and a migraine on the 5th give 3, and the same day gives 1.
     */
    private void fillPeriodInfo() {
        MigraineEvent event = getMigraineEvent();
        HealthEvent lastPeriodHealthEvent = MigraineServiceFactory.getMigraineService()
                .findLastRecentMenstruationEventWithinDurationFromDate(event.getStartTime(), 35);
        if(lastPeriodHealthEvent != null) {
            event.setPeriodEventServerId(lastPeriodHealthEvent.getServerId());
            event.setPeriodEventClientId(lastPeriodHealthEvent.getClientId());

            ZoneId defaultZone = ZoneId.systemDefault();
            LocalDate periodEventStartLocalDate = Instant.ofEpochMilli(lastPeriodHealthEvent.getStartTime().getTime())
                .atZone(defaultZone)
                .toLocalDate();
            LocalDate migraineEventStartLocalDate = Instant.ofEpochMilli(event.getStartTime().getTime())
                .atZone(defaultZone)
                .toLocalDate();
            long daysOfPeriod = ChronoUnit.DAYS.between(periodEventStartLocalDate, migraineEventStartLocalDate)+ 1;
            event.setDaysOfPeriod(daysOfPeriod);
        } else {
            event.setPeriodEventServerId(null);
            event.setPeriodEventClientId(null);
            event.setDaysOfPeriod(null);
        }
    }

    /**
     * Called by WizardHelpTask after the help has been shown; apply writes the preference
     * asynchronously.
     */
    void saveAutoShowDisabled() {
        SharedPreferences prefs = PreferenceUtils.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getPrefKey(), false);
        editor.apply();
    }

    /**
     * Only the MENSTRUATION, RELIEFS and MEDICATION steps react, and the last two only log
     * analytics. For menstruation, fillPeriodInfo decides whether an existing period health event
     * is opened for editing or a new one is created. launchingRecord is set before the launch so
     * that onDestroy does not finish the wizard while that screen is open.
     */
    private void handleSummaryClick() {
        switch (getWizardStepType()) {
            case MENSTRUATION:
                fillPeriodInfo();

                Intent healthEventRecordIntent;
                if (event.getPeriodEventServerId() != null) {
                    Analytics.sendEventToAnalytics(TAG, "ui_action",
                        getString(R.string.resId_tallyregAudioPlay), "summary-click-menstruation-UPDATEEVENT");
                    Analytics.logEventWithProperties(
                        "summary-click-menstruation-UPDATEEVENT", null, AnalyticsTrackingType.BRAZE);

                    healthEventRecordIntent = HealthEventRecordActivity
                        .createIntent(this, event.getPeriodEventClientId(), HealthEventType.PERIOD);
                } else {
                    Analytics.sendEventToAnalytics(TAG, "ui_action",
                        getString(R.string.resId_tallyregAudioPlay), "summary-click-menstruation-NOEVENT");
                    Analytics.logEventWithProperties(
                        "summary-click-menstruation-NOEVENT", null, AnalyticsTrackingType.BRAZE);

                    healthEventRecordIntent = HealthEventRecordActivity
                        .createIntent(this, HealthEventType.PERIOD);
                }
                launchingRecord = true;
                launchForResult(healthEventRecordIntent, 19);
                break;
            case RELIEFS:
                Analytics.sendEventToAnalytics(this, "relief-screen-relief-scale-click");
                break;
            case MEDICATION:
                Analytics.sendEventToAnalytics(this, "medication-screen-relief-scale-click");
                break;
        }
    }

    /**
     * Records that the step was left by the Next action, so the following runWizardStep logs
     * click-next, and marks the wizard dirty.
     */
    public void setNextClicked() {
        nextClicked = true;
        MigraineWizard.getWizard().markDirty();
    }

    /**
     * Tags the root and the title with ids built from the lower-cased step type name: a type NAME
     * gives wizard.name.screen_root, and a null step type gives "unknown" in its place.
     */
    protected void applyAccessibilityTags() {
        String stepName = getStepTypeName();

        // Screen root
        if (screenRoot != null) {
            screenRoot.setTag(String.format("wizard.%s.screen_root", stepName));
            screenRoot.setContentDescription(String.format("wizard.%s.screen_root", stepName));
        }
        // Title label
        if (titleLabel != null) {
            titleLabel.setTag(String.format("wizard.%s.label_title", stepName));
            titleLabel.setContentDescription(String.format("wizard.%s.label_title", stepName));
        }
    }

    /**
     * Sets the bar's max to the visible step count times 100 and its value to the previous step's
     * mark. With 5 visible steps at step 3, the max is 500 and the value 200, and onResume's
     * updateProgress then animates to 300. With useCache true, the wizard's step settings are
     * refreshed on a background thread, and this method runs again with false to rebind the bar to
     * the refreshed counts without another refresh.
     */
    public void loadProgress(boolean useCache) {
        progressBar = binding.progressBar.progressBar;
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(MigraineWizard.getWizard().getVisibleStepCount() * 100);

        int progressValue = (MigraineWizard.getWizard().getProgress() - 1) * 100;
        progressBar.setProgress(progressValue);

        if (!useCache) {
            return;
        }

        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MigraineWizard.getWizard().refreshStepSettings();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loadProgress(false);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the summary button, and the extra layout if the subclass has a secondary one, 300 ms
     * later. Nothing is scheduled when the summary button is already visible.
     */
    protected void showLayoutsDelayed() {
        int visibility = summaryButton.getVisibility();
        if (visibility != View.VISIBLE) {
            summaryButton.postDelayed(this::showPrimaryLayout, 300);
            if (hasSecondaryExtraLayout()) {
                extraLayout.postDelayed(this::showSecondaryLayout, 300);
            }
        }
    }

    protected void showHelpText() {
        if (helpText != null) {
            helpText.setVisibility(View.VISIBLE);
        }
    }

    protected void transitionToEnd() {
        motionLayout.transitionToEnd();
    }

    protected abstract boolean hasSecondaryExtraLayout();

    protected void transitionToStart() {
        motionLayout.transitionToStart();
    }

    /**
     * Subclasses return true to have help appear automatically on resume, subject to the stored
     * preference.
     */
    protected boolean shouldAutoShowHelp() {
        return false;
    }

    protected abstract String getStepName();

    protected abstract int getTitleResId();

    /**
     * Returns HTML help for the step, or null for none. Null drops the INFORMATION menu item and
     * leaves helpText unbound; null or empty hides the help frame.
     */
    protected String getHelpText() {
        return null;
    }

    /**
     * Default menu: hide first, then information.
     */
    protected MenuType[] getMenuTypes() {
        return new MenuType[] { MenuType.HIDE, MenuType.INFORMATION };
    }

    /**
     * Waits on the lock, so in standalone mode it blocks until the background load has set event.
     */
    public MigraineEvent getMigraineEvent() {
        lock.lock();
        try {
            return this.event;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Shows the current step over the visible step count, for example 3/5. It returns an empty
     * string when the wizard is not running or has finished.
     */
    protected String getProgressText() {
        MigraineWizard wizard = MigraineWizard.getWizard();
        if (wizard.isRunning() && !wizard.isFinished()) {
            return String.format("%d/%d", wizard.getProgress(), wizard.getVisibleStepCount());
        } else {
            return "";
        }
    }

    protected abstract int getContentLayoutId();

    protected abstract String getStepKey();

    protected abstract WizardStepType getWizardStepType();

    /**
     * Lower-cased enum name used in the accessibility tags, or "unknown" when there is no step
     * type.
     */
    protected String getStepTypeName() {
        WizardStepType stepType = getWizardStepType();
        if (stepType == null) {
            return "unknown";
        } else {
            return stepType.name().toLowerCase().replace("_", "_");
        }
    }

    @Override
    public void onMenuOptionSelected(MenuType type) {
        onMenuItemSelected(type);
    }

    /**
     * Returns true for HIDE, UNHIDE and INFORMATION, each handled with analytics plus a
     * hidden-status update or a help toggle, and false for any other type.
     */
    public boolean onMenuItemSelected(MenuType menuType) {
        if (menuType == MenuType.HIDE) {
            sendScreenEvent("%s-click-menu-hide-item");
            toggleWizardStepHidden(true);
            return true;
        } else if (menuType == MenuType.UNHIDE) {
            sendScreenEvent("%s-click-menu-unhide-item");
            toggleWizardStepHidden(false);
            return true;
        } else if (menuType == MenuType.INFORMATION) {
            Analytics.sendEventToAnalytics(this, String.format("%s-click-help", getStepName()));
            toggleHelp();
            return true;
        }
        return false;
    }

    /**
     * Forces font scale 1 for this screen by applying a copied configuration before
     * super.attachBaseContext, so the system font-size setting does not change the wizard layout.
     */
    @Override
    protected void attachBaseContext(Context baseContext) {
        Configuration overrideConfiguration = new Configuration(baseContext.getResources().getConfiguration());
        overrideConfiguration.fontScale = 1f;
        applyOverrideConfiguration(overrideConfiguration);
        super.attachBaseContext(baseContext);
    }

    /**
     * Switches between GONE and VISIBLE; an INVISIBLE help text is left as it is. Expects helpText
     * to have been bound by bindViews.
     */
    protected void toggleHelp() {
        if (helpText.getVisibility() == View.GONE) {
            showHelpText();
        } else if (helpText.getVisibility() == View.VISIBLE) {
            hideHelpText();
        }
    }

    protected abstract boolean hasPrimaryExtraLayout();

    protected void hideLayouts() {
        summaryButton.setVisibility(View.GONE);
        extraLayout.setVisibility(View.GONE);
    }

    protected void hideHelpText() {
        if (helpText != null) {
            helpText.setVisibility(View.GONE);
        }
    }

    /**
     * The mode comes only from the launch intent's WIZARD_STARTED extra, and defaults to
     * standalone.
     */
    protected boolean isWizardStarted() {
        return getIntent().getBooleanExtra("WIZARD_STARTED", false);
    }

    /**
     * The exit button is checked before the Next group, so in wizard mode it means not now, and
     * only in standalone mode does it act as Next. The back button goes through the dispatcher so
     * that handleBackPress runs. Opening the menu dismisses a showing help balloon.
     */
    @SuppressLint("VisibleForTests")
    @Override
    public void onClick(View view) {
        if (view == summaryButton) {
            handleSummaryClick();
        } else if (view == exitButton && isWizardStarted()) {
            try {
                RNEventEmitter.emit(ContextExtensionsKt.reactContextOrNull(this), "HomeScreen", "exitWizard");
            } catch (Exception e) {
                MainApplication.reportException(this, e);
            }
            onNotNowClicked();
        } else if (view == nextButton || view == confirmButton || view == exitButton) {
            onNextClicked();
        } else if (view == backButton) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (view == menuButton) {
            sendScreenEvent(String.format("%s-click-menu", getStepName()));
            showMenuDialog();

            // dismiss help balloon if it is currently showing
            if (this.helpBalloon != null && this.helpBalloon.isShowing()) {
                this.helpBalloon.dismiss();
            }
        }
    }

    /**
     * In wizard mode, a wizard that is no longer running finishes the screen at once. Otherwise
     * this activity is registered with the wizard in the background and the wizard's event is
     * used. In standalone mode the event is loaded on a new thread, and the UI thread waits only
     * until that thread holds the lock, not until the load completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.requestPortraitOrientation(this);

        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        if (isWizardStarted()) {
            MigraineWizard wizard = MigraineWizard.getWizard();
            if (!wizard.isRunning()) {
                finish();
                return;
            } else {
                ProgressDialogTask<BaseWizardStepActivity, Void> task =
                        new ProgressDialogTask<BaseWizardStepActivity, Void>(this) {
                            @Override
                            protected Void doInBackground2(BaseWizardStepActivity... args) {
                                MigraineWizard.getWizard().registerActivity(args[0]);
                                return null;
                            }

                            @Override
                            protected void onSuccess(Void result) {
                            }
                        };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);

                event = wizard.getEvent();
            }
        } else {
            final String migraineEventId = getIntent().getStringExtra("MIGRAINE_EVENT_ID");
            CountDownLatch latch = new CountDownLatch(1);
            new Thread(() -> loadMigraineEvent(latch, migraineEventId)).start();
            try {
                latch.await();
            } catch (InterruptedException exception) {
                MainApplication.reportException(BaseWizardStepActivity.getLogTag(), exception);
            }
        }

        // After finish() above, the activity is finishing and no views are built.
        if (isFinishing()) {
            return;
        }

        // The subclass layout replaces the ViewStub first. Views are then bound before the tags
        // and listeners that need them.
        this.binding = ViewStubPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ActivityUtils.applyWindowInsets(binding.getRoot());

        ViewStub footer = binding.viewStubTemplate;
        footer.setLayoutResource(getContentLayoutId());
        footer.inflate();
        screenRoot = binding.body;
        contentLayout = binding.progressBar.overlayRoot;
        motionLayout = binding.motionTop.motionRoot;
        bindViews();
        applyAccessibilityTags();
        bindClickListeners();

        // Progress is shown only in wizard mode, after a refresh of the step settings.
        if (isWizardStarted()) {
            loadProgress(true);
        }

        // handle help button click
        if (Arrays.stream(getMenuTypes()).anyMatch(type -> type == MenuType.INFORMATION)
                && !StringUtil.isNullOrEmpty(getHelpText())) {
            binding.progressBar.leftFrame.setVisibility(View.VISIBLE);
            binding.progressBar.leftFrame.setOnClickListener(this::onHelpClicked);
        } else {
            binding.progressBar.leftFrame.setVisibility(View.GONE);
        }
    }

    /**
     * When the screen is destroyed while it is still the wizard's current activity, and it is not
     * finishing, not changing configuration and not opening the period record screen, the wizard
     * is finished with true on the service executor. This thread waits on the latch until that
     * finish returns. Without an application context the wizard is left as it is.
     */
    @Override
    protected void onDestroy() {
        MigraineWizard wizard = MigraineWizard.getWizard();

        if (!this.isFinishing() && !isChangingConfigurations() && wizard.getCurrentActivity() == this && !launchingRecord) {
            Context applicationContext = MainApplication.getContext();
            if (applicationContext == null) {
                super.onDestroy();
                return;
            }

            CountDownLatch latch = new CountDownLatch(1);
            ProgressDialogTask<Void, Void> task =
                    new ProgressDialogTask<Void, Void>(applicationContext) {
                        @Override
                        protected Void doInBackground2(Void... params) {
                            try {
                                MigraineWizard.getWizard().finish(true);
                            } finally {
                                latch.countDown();
                            }
                            return null;
                        }

                        @Override
                        protected void onSuccess(Void result) {
                        }
                    };
            task.executeOnExecutor(MigraineService.EXECUTOR);
            try {
                latch.await();
            } catch (InterruptedException e) {
                MainApplication.reportException(BaseWizardStepActivity.getLogTag(), e);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // unregister sync receiver
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(this, syncDeletedReceiver);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on return, so a later destruction is judged normally.
        launchingRecord = false;

        BroadcastManagers.getLocalBroadcastManager().registerReceiver(
                this,
                syncDeletedReceiver,
                new IntentFilter("com.garbenor.migraineapp.refresh.sync"),
                4);

        screenRoot.requestLayout();


        String helpText = getHelpText();
        // Help auto-shows 750 ms after resume, and only when there is help text, the subclass opts
        // in and the stored preference still allows it.
        if (null != helpText && shouldAutoShowHelp() && shouldShowHelp()) {
            new Handler().postDelayed(this::showHelpAfterDelay, 750);
        }

        // Animates the bar forward each time the screen comes back to the foreground.
        updateProgress();
    }

    protected void onNotNowClicked() {
        submitNotNow(null);
    }

    /**
     * Acts only in wizard mode. Finishes the wizard with false in the background while a progress
     * dialog shows. An invalid result goes to validationListener if one is given, otherwise to a
     * short toast; this method does nothing more on a valid result.
     */
    protected void submitNotNow(WizardNavigationListener validationListener) {
        if (isWizardStarted()) {
            ProgressDialogTask<Void, ValidatedEntity> task = new ProgressDialogTask<Void, ValidatedEntity>(this) {
                @Override
                protected ValidatedEntity doInBackground2(Void... params) {
                    Analytics.sendEventToAnalytics(BaseWizardStepActivity.this, String.format("%s-click-not-now", getStepName()));
                    MigraineWizard wizard = MigraineWizard.getWizard();
                    return wizard.finish(false);
                }

                @Override
                protected void onSuccess(ValidatedEntity notNow) {
                    if (!notNow.isValid()) {
                        if (validationListener == null) {
                            ToastUtils.getToastInstance(BaseWizardStepActivity.this, TranslationUtils.getTranslatedTextForMigraine(notNow), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            validationListener.onValidationFailed(notNow);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (e instanceof NotPersistedException) {
                        Logger.tag(TAG).error(e, "NotPersistedException");
                        MainApplication.reportException(TAG, e);
                        // A persistence failure triggers an existence check, which shows the
                        // deleted dialog if the event is gone.
                        verifySyncableExists(getMigraineEvent().getClientId(), "%s-click-not-now-event-deleted");
                    } else {
                        super.onError(e);
                    }
                }
            };

            task.setShowProgressDialog(true);
            task.setUseNewProgressDialogStyle(true);
            task.executeOnExecutor(MigraineService.EXECUTOR);
        }
    }

    protected void onNextClicked() {
        submitNext(null);
    }

    /**
     * Disables the buttons first. enableButtonsOnError re-enables them once the step task succeeds
     * or fails.
     */
    protected void submitNext(WizardNavigationListener validationListener) {
        runOnUiThread(this::disableButtons);
        runWizardStep(validationListener, this::enableButtonsOnError, null);
    }

    /**
     * Advances the step in wizard mode, or records the event in standalone mode. saveState runs
     * with null after success or failure, before the result is handled. eventInterceptor is
     * consulted only after a valid standalone save. In wizard mode, a call made while an earlier
     * step task has not finished is dropped.
     */
    protected void runWizardStep(WizardNavigationListener validationListener, Consumer<Exception> saveState, WizardEventListener eventInterceptor) {
        if (isWizardStarted()) {
            if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            saveTask = new ProgressDialogTask<Void, ValidatedEntity>(this) {
                @Override
                protected ValidatedEntity doInBackground2(Void... arg0) {
                    String event;
                    if (nextClicked) {
                        event = String.format("%s-click-next", getStepName());
                    } else {
                        event = String.format("%s-click-skip", getStepName());
                    }
                    Analytics.sendEventToAnalytics(BaseWizardStepActivity.this, event);

                    MigraineWizard wizard = MigraineWizard.getWizard();
                    // Moving to the next screen is left to the wizard; this task only reports an
                    // invalid result.
                    return wizard.goToNextStep(null);
                }

                @Override
                protected void onSuccess(ValidatedEntity goToNextStep) {
                    if (saveState != null) {
                        saveState.accept(null);
                    }

                    if (!goToNextStep.isValid()) {
                        if (validationListener == null) {
                            ToastUtils.getToastInstance(BaseWizardStepActivity.this,
                                    TranslationUtils.getTranslatedTextForMigraine(goToNextStep), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            validationListener.onValidationFailed(goToNextStep);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (saveState != null) {
                        saveState.accept(null);
                    }

                    if (e instanceof NotPersistedException) {
                        Logger.tag(TAG).error(e, "NotPersistedException");
                        MainApplication.reportException(TAG, e);
                        verifySyncableExists(getMigraineEvent().getClientId(), "%s-next-pressed-event-deleted");
                    } else {
                        super.onError(e);
                    }
                }
            };

            saveTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
        } else {
            ProgressDialogTask<Void, ValidatedEntity> task = new ProgressDialogTask<Void, ValidatedEntity>(this) {
                @Override
                protected ValidatedEntity doInBackground2(Void... params) {
                    Analytics.sendEventToAnalytics(BaseWizardStepActivity.this, String.format("%s-click-confirm-back-to-summary", getStepName()));

                    // Taking the lock makes the record use the event only after a standalone load
                    // has finished.
                    lock.lock();
                    try {
                        return MigraineServiceFactory.getMigraineService().recordMigraineEvent(event);
                    } finally {
                        lock.unlock();
                    }
                }

                @Override
                protected void onSuccess(ValidatedEntity save) {
                    if (saveState != null) {
                        saveState.accept(null);
                    }
                    if (save.isValid()) {
                        // The saved entity is set as the MIGRAINE_EVENT result before any
                        // navigation, so it is delivered even when the interceptor keeps the
                        // screen open.
                        Intent data = new Intent();
                        data.putExtra("MIGRAINE_EVENT", (Serializable) save.getEntity());
                        setResult(RESULT_OK, data);

                        // A true return from the interceptor means it has handled the saved event,
                        // and the screen does not return to the summary.
                        if (eventInterceptor != null && eventInterceptor.onEventClicked((MigraineEvent) save.getEntity())) {
                            return;
                        }

                        returnToSummary();
                    } else {
                        if (validationListener == null) {
                            ToastUtils.getToastInstance(BaseWizardStepActivity.this,
                                    TranslationUtils.getTranslatedTextForMigraine(save),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            validationListener.onValidationFailed(save);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (saveState != null) {
                        saveState.accept(null);
                    }

                    if (e instanceof NotPersistedException) {
                        Logger.tag(TAG).error(e, "NotPersistedException");
                        MainApplication.reportException(TAG, e);
                        verifySyncableExists(getMigraineEvent().getClientId(), "%s-click-confirm-back-to-summary-deleted-event");
                    } else {
                        super.onError(e);
                    }
                }

            };

            task.executeOnExecutor(MigraineService.EXECUTOR);
        }
    }

    /**
     * Same as submitNext, but lets eventInterceptor take over after a standalone save.
     */
    protected void submitNextWithCallback(WizardNavigationListener validationListener, WizardEventListener eventInterceptor) {
        runOnUiThread(this::disableButtons);
        runWizardStep(validationListener, this::enableButtonsOnRecordError, eventInterceptor);
    }

    /**
     * Saves without navigating: through the wizard in wizard mode, or by recording the event
     * directly otherwise. The buttons are re-enabled either way. callback gets null on success,
     * even when the save is invalid, and the exception on failure.
     */
    protected void recordAndFinish(Consumer<Exception> callback) {
        runOnUiThread(this::disableButtons);
        new ProgressDialogTask<Void, ValidatedEntity>(this) {
            @Override
            protected ValidatedEntity doInBackground2(Void... params) {
                // only save the event...
                if (isWizardStarted()) {
                    return MigraineWizard.getWizard().saveEvent();
                }

                lock.lock();
                try {
                    return MigraineServiceFactory.getMigraineService().recordMigraineEvent(event);
                } finally {
                    lock.unlock();
                }
            }

            @Override
            protected void onSuccess(ValidatedEntity save) {
                // Buttons come back before the callback runs, so the callback sees them enabled.
                enableButtons();
                if (callback != null) {
                    callback.accept(null);
                }

                if (!save.isValid()) {
                    ToastUtils.getToastInstance(BaseWizardStepActivity.this,
                            TranslationUtils.getTranslatedTextForMigraine(save),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                enableButtons();
                if (callback != null) {
                    callback.accept(e);
                }

                if (e instanceof NotPersistedException) {
                    Logger.tag(TAG).error(e, "NotPersistedException");
                    MainApplication.reportException(TAG, e);
                    // A persistence failure triggers an existence check of the event, using the
                    // same log name as the next-step path.
                    verifySyncableExists(getMigraineEvent().getClientId(), "%s-next-pressed-event-deleted");
                } else {
                    super.onError(e);
                }
            }

        }.executeOnExecutor(MigraineService.EXECUTOR);
    }
}
