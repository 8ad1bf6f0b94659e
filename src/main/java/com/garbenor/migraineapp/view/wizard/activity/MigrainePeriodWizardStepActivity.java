/*
 * Runs the migraine duration step of the wizard. onCreate adds one time-period fragment, reusing
 * it by tag when it already exists, and hides the motion layout. While the wizard has started and
 * the fragment has not reported ready, the next and "not now" actions are held back: a pending
 * flag is set and a full-screen loading dialog is shown, and setFragmentReady later replays the
 * held action. When an action runs and the event has no end time, MigraineCreationUtil decides
 * whether the step is submitted or a blocking warning dialog appears. Validation errors show as a
 * snackbar for overlapping durations and as a toast otherwise.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.garbenor.migraineapp.util.MigraineCreationUtil;
import com.garbenor.migraineapp.util.SnackbarUtil;
import com.garbenor.migraineapp.util.WizardStepNames;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.service.migraine.impl.TranslationUtils;


import app.dialog.ActionDialogFragment;
import app.dialog.FullScreenDialogFragment;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;
import services.migraine.wizard.WizardStepType;

import resources.R;

import toast.ToastUtils;

public class MigrainePeriodWizardStepActivity
        extends BaseWizardStepActivity
        implements WizardEventListener, DefaultHardwareBackBtnHandler, WizardNavigationListener {
    /**
     * Set only by setFragmentReady. While it is false and the wizard has started, both button
     * handlers defer instead of submitting.
     */
    private boolean visible = false;
    /**
     * Records a deferred onNextClicked. setFragmentReady checks it before pendingQuery, so next
     * wins when both are set.
     */
    private boolean pendingComplete = false;
    private boolean pendingQuery = false;
    /**
     * Non-null only while a deferred action waits. The null check in the handlers keeps a second
     * loading dialog from stacking on the first.
     */
    private FullScreenDialogFragment loadingDialog = null;
    private boolean startTimeChanged = false;

    private Fragment timePeriodFragment;

    public static Intent createStartInWizardIntent(Context context, String payload) {
            return createStartInWizardIntent(context, MigrainePeriodWizardStepActivity.class, payload);
    }

    public static Intent createStartIntent(Context context, String payload) {
            return createStartIntent(context, MigrainePeriodWizardStepActivity.class, payload);
    }

    @Override
    protected MenuType[] getMenuTypes() {
        return new MenuType[] {MenuType.INFORMATION};
    }

    /**
     * Replays at most one deferred action and clears both flags. If it is called with false while
     * an action is pending, the replayed handler defers again and reuses the loading dialog that
     * is already showing.
     */
    public void setFragmentReady(boolean v) {
        visible = v;
        if (pendingComplete) {
            pendingComplete = false;
            pendingQuery = false;
            onNextClicked();
        } else if (pendingQuery) {
            pendingQuery = false;
            onNotNowClicked();
        }
    }

    public void setStartTimeChanged(boolean startTimeChanged) {
        this.startTimeChanged = startTimeChanged;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wizard_container;
    }

    @Override
    protected String getStepKey() {
        return WizardStepNames.getWizardStepNameForType(getWizardStepType(), this);
    }

    @Override
    protected String getStepName() {
            return "migraine-period";
    }

    @Override
    public WizardStepType getWizardStepType() {
        return WizardStepType.DURATION;
    }

    @Override
    protected int getTitleResId() {
            return 0;
    }

    @Override
    protected boolean hasPrimaryExtraLayout() {
            return false;
    }

    @Override
    protected boolean hasSecondaryExtraLayout() {
            return false;
    }

    @Override
    protected String getHelpText() {
        return getString(R.string.message_duration);
    }

    @Override
    protected void hideHelpText() {
        // The base class may not have created helpText, so the call is skipped when it is null.
        if (helpText != null) {
            super.hideHelpText();
        }
    }

    @Override
    public void onValidationFailed(ValidatedEntity ve) {
        // The untranslated messages are searched for the overlap key, while the translated text is
        // what the user sees.
        String errorMessages = ve.getAllErrorMessages();
        String translatedMessage =
                TranslationUtils.getTranslatedTextForMigraine(ve);
        if (errorMessages.contains("error.durationOverlap")) {
            // The overlap snackbar needs the conflicting entity, which is cast to MigraineEvent.
            SnackbarUtil.showMigraineOverlappingSnackBar(
                    this,
                    (MigraineEvent) ve.getEntity(),
                    translatedMessage);
        } else {
            ToastUtils.getToastInstance(this, translatedMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to every attached fragment after the activity's own handling.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        FragmentManager fm = getSupportFragmentManager();

        // Check if the fragment is already initialized
        timePeriodFragment = fm.findFragmentByTag("RNMigraineTimePeriodFragment");
        // After the activity is recreated, the fragment manager restores the tagged fragment, so
        // adding it again would stack a duplicate in the container.
        if (timePeriodFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            timePeriodFragment =
                    Fragment.instantiate(
                            this, MigraineTimePeriodFragment.class.getName(), bundle);
            ft.add(R.id.fragment_container, timePeriodFragment, "RNMigraineTimePeriodFragment")
                    .commit();
        }

        // Skips touching the layout when the base onCreate has already begun finishing the
        // activity.
        if (!isFinishing()) {
            motionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The cast relies on onCreate having placed a MigraineTimePeriodFragment under the tag. The
     * fragment is told about the "later" click before the step is submitted as not-now.
     */
    private void completeAndFinish() {
        ((MigraineTimePeriodFragment) timePeriodFragment).emitHeaderLaterClick();
        setNextClicked();
        super.submitNotNow(this);
    }

    private void finishWithBaseResult() {
        setNextClicked();
        super.submitNextWithCallback(this, this);
    }

    private void showCannotCreateDialog() {
        DialogFragment dialog = ActionDialogFragment.singleButtonDialog(
                null,
                null,
                getString(R.string.warning),
                getString(R.string.daily_mc_max_reached_action),
                null);
        // Not cancelable, so the warning can only be closed with its single button.
        dialog.setCancelable(false);
        dialog.show(this.getSupportFragmentManager(), null);
    }

    @Override
    protected void onNotNowClicked() {
        if (this.isWizardStarted() && !this.visible) {
            this.pendingQuery = true;
            if (this.loadingDialog == null) {
                this.loadingDialog = new FullScreenDialogFragment();
                this.loadingDialog.show(this.getSupportFragmentManager(), "loading");
            }
        } else {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
            // Only an event without an end time is checked against the creation limit. On success
            // it runs completeAndFinish, and on refusal it shows the warning dialog.
            if (this.event.getEndTime() == null) {
                MigraineCreationUtil.canCreateNewMigraine(this.event, this,
                    () -> this.completeAndFinish(),
                    () -> this.showCannotCreateDialog());
            } else {
                this.completeAndFinish();
            }
        }
    }

    @Override
    public void onNextClicked() {
        if (this.isWizardStarted() && !this.visible) {
            this.pendingComplete = true;
            if (this.loadingDialog == null) {
                this.loadingDialog = new FullScreenDialogFragment();
                this.loadingDialog.show(this.getSupportFragmentManager(), "loading");
            }
        } else {
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
            // A null event skips the creation check and goes straight to submission.
            if (this.event != null && this.event.getEndTime() == null) {
                MigraineCreationUtil.canCreateNewMigraine(this.event, this,
                    () -> this.finishWithBaseResult(),
                    () -> this.showCannotCreateDialog());
            } else {
                setNextClicked();
                super.submitNextWithCallback(this, this);
            }
        }
    }

    /**
     * Returning false reports the click as unhandled, so events in this step do nothing.
     */
    @Override
    public boolean onEventClicked(MigraineEvent eventClicked) {
        // Not clickable
        return false;
    }

}
