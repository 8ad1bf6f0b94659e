/*
 * Screen for the relief-medication wizard step, built on OptionsWizardStepActivity with a
 * MedicationStepContext as its step. Items are built off the UI thread on MigraineService.EXECUTOR
 * through a ProgressDialogTask; they are then stored in the step context and bound to a
 * MedicationOptionsView before the launch intent and the first-run tip are handled. An intent
 * flagged to open the dosage overlay, at launch or through onNewIntent, finds the listed intake
 * whose base item's client id matches and clicks it. Reordered lists are mapped back to stored
 * medications, saved in that order through the service, and returned as ValidatedEntity wrappers.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.migraineapp.view.widget.TooltipBuilder;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.skydoves.balloon.ArrowOrientation;

import analytics.Analytics;

import resources.R;
import app.ui2.NamedPatientCustomizableAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import logging.Logger;

import services.common.ValidatedEntity;
import services.migraine.Medication;
import services.migraine.MedicationIntake;

import utils.CollectionHelper;

public class MedicationWizardStepActivity
        extends OptionsWizardStepActivity<MedicationIntake>
        implements PatientCustomizableListener,
        PatientCustomizableRepository {


    public static Intent createStartIntent(Context context, String stepKey) {
        // The intent carries a new MedicationStepContext.Factory, so the step context is built
        // later from the running activity.
        return OptionsWizardStepActivity.createStartIntent(
                context, MedicationWizardStepActivity.class, new MedicationStepContext.Factory(),
                stepKey);
    }

    static void handleLaunchIntent(MedicationWizardStepActivity activity, Intent launchIntent) {
        activity.handleDosageOverlayIntent(launchIntent);
    }


    @Override
    protected OptionsView initOptionsView() {
        // Binds the options view to the current step's adapter, this activity as listener and
        // controller, the root layout and the event; multi-select follows supportsDeselect, and
        // dismissing the view runs dismissAndReload.
        MedicationOptionsView optionsView = findViewById(R.id.options);

        optionsView.setItemAdapter(getCurrentStep().getStore());
        optionsView.setAllowMultiSelect(getCurrentStep().supportsDeselect());
        optionsView.setListener(this);
        optionsView.setController(this);
        optionsView.setRootLayout(screenRoot);
        optionsView.setMigraineEvent(event);
        optionsView.setOnDismissListener(() -> dismissAndReload());
        return optionsView;
    }

    private void onCoachMarkClick(View view) {
        // Tapping the tooltip presses the menu button for the user and logs the step name plus
        // "-menu-coach-mark-click".
        menuButton.callOnClick();
        Analytics.sendEventToAnalytics(
                this,
                String.format("%s-coach-mark-click", getStepName() + "-menu")
        );
    }

    private void onCoachMarkTouch(View view, MotionEvent motionEvent) {
        // Outside touches do not dismiss the balloon; one is logged as a click only when it lands
        // on the menu button.
        if (!UiUtils.tappedOutsideView(menuButton, motionEvent)) {
            Analytics.sendEventToAnalytics(
                    this,
                    String.format("%s-coach-mark-click", getStepName() + "-menu")
            );
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_relief_medication;
    }

    private void showCoachMarkTip() {
        helpBalloon = TooltipBuilder.defaultTextTooltipBuilder(
                this,
                getString(R.string.menu_item_tip_long),
                ArrowOrientation.TOP
        )
                .setMarginHorizontal(16)
                .setMarginVertical(8)
                .setOnBalloonClickListener(this::onCoachMarkClick)
                .setOnBalloonOutsideTouchListener(this::onCoachMarkTouch)
                .setDismissWhenTouchOutside(false)
                .setLifecycleOwner(this)
                .setDismissWhenClicked(true)
                .build();
        // The balloon is anchored below the help icon.
        helpBalloon.showAlignBottom(helpIcon);
        Analytics.sendEventToAnalytics(this, String.format("%s-coach-mark-shown", getStepName() + "-menu"));
        // Storing ADD_ITEM_TIP_SHOWN makes later shouldShowTips calls return false, so the tip
        // appears at most once; the time shown is stored under WIZARD_TIPS_LAST_SEEN.
        SettingsRepositoryFactory.Companion.getInstance().edit().putBoolean("ADD_ITEM_TIP_SHOWN", true).apply();
        SettingsRepositoryFactory.Companion.getInstance().edit().putLong("WIZARD_TIPS_LAST_SEEN", System.currentTimeMillis()).apply();
    }

    @Override
    protected boolean shouldShowTips() {
        // A tip is scheduled only when the base class allows tips and the add-item tip has not
        // been shown; the menu is marked pending as ADD_ITEM and the balloon is posted after 1000
        // ms, and true reports that a tip was scheduled.
        if (super.shouldShowTips()
                && !SettingsRepositoryFactory.Companion.getInstance().getBoolean("ADD_ITEM_TIP_SHOWN",
                false)) {
            menuPending = true;
            menuType = MenuType.ADD_ITEM;
            Handler handler = new Handler();
            handler.postDelayed(this::showCoachMarkTip, 1000);
            return true;
        }
        return false;
    }

    private void handleDosageOverlayIntent(Intent launchIntent) {
        Intent intent = getIntent();
        // The flag is read from and removed from getIntent(), so it fires once, while the intake
        // id is read from the passed launchIntent.
        if (intent.getBooleanExtra("open_medication_dosage_overlay", false)) {
            Analytics.sendEventToAnalytics(this, "medication-timer-click-notification");
            intent.removeExtra("open_medication_dosage_overlay");
            String npcId = launchIntent.getStringExtra("migraine_event_medication_intake");
            NamedPatientCustomizableAdapter currentAdapter = getActiveStepContext().getStore();
            // Scans the adapter in order; the first intake whose base item's client id equals the
            // id gets a freshly initialised options view and a simulated click, and with no match
            // nothing happens.
            for (int i = 0; i < currentAdapter.getItemCount(); i++) {
                if (((MedicationIntake) currentAdapter.getItemAt(i).getItem()).getBaseNPC().getClientId().equals(npcId)) {
                    MedicationOptionsView currentOptionsView = (MedicationOptionsView) initOptionsView();
                    currentOptionsView.onItemClick(currentAdapter.getItemAt(i));
                    return;
                }
            }
        }
    }

    private void loadMedications() {
        // Rebuilds the list in the background but on success only saves its order to the step
        // context, without rebinding the options view.
        loadTask = new ProgressDialogTask<Void, List<MedicationIntake>>(this) {
            @Override
            protected List<MedicationIntake> doInBackground2(Void... params) {
                return MedicationWizardStepActivity.this.buildItemList();
            }

            @Override
            protected void onSuccess(List<MedicationIntake> medicationIntakes) {
                getActiveStepContext().saveOrder(medicationIntakes);
            }
        };

        loadTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }


    @Override
    protected void loadItemsAsync() {
        // Items are built in the background; on success they are stored before the view is
        // rebound, and the launch intent is handled only afterward because
        // handleDosageOverlayIntent searches the filled adapter.
        loadTask = new ProgressDialogTask<Void, List<MedicationIntake>>(this) {
            @Override
            protected List<MedicationIntake> doInBackground2(Void... voids) {
                return buildItemList();
            }

            @Override
            protected void onSuccess(List<MedicationIntake> items) {
                getActiveStepContext().saveItems(items);
                OptionsView optionsView = initOptionsView();
                optionsView.setItemAdapter(getActiveStepContext().getStore());
                ((MedicationOptionsView) optionsView).setMigraineEvent(event);
                updateButtonsState();
                handleLaunchIntent(MedicationWizardStepActivity.this, getIntent());
                shouldShowTips();
            }
        };

        loadTask.executeOnExecutor(MigraineService.EXECUTOR, new Void[0]);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ValidatedEntity<MedicationIntake>> convert(
            List items) {

        // Each intake is mapped to the stored Medication that CollectionHelper.find returns for
        // its base item, in list order, and that order is saved through the service.
        List<Medication> existingMedications = MigraineServiceFactory
                .getMigraineService()
                .findReliefMedications();

        List<Medication> editedMedications = new ArrayList<>(items.size());
        for (MedicationIntake intake : (List<MedicationIntake>) items) {
            editedMedications.add((Medication) CollectionHelper.find(existingMedications, intake.getBaseNPC()));
        }

        MigraineServiceFactory.getMigraineService().updateNamedPatientCustomizablesOrder(editedMedications);

        // Each intake is then wrapped in its own ValidatedEntity, so the result has one entry per
        // input item in the same order.
        List<ValidatedEntity<MedicationIntake>> entities = new ArrayList<>(items.size());
        for (MedicationIntake intake : (List<MedicationIntake>) items) {
            entities.add(new ValidatedEntity<>(intake));
        }

       return entities;
    }

    @Override
    protected boolean hasSecondaryExtraLayout() {
        return false;
    }

    @Override
    protected boolean hasPrimaryExtraLayout() {
        return false;
    }

    /**
     * Returns Unit so it can serve as the options view's no-argument dismiss listener; it finishes
     * recording with null and then reloads the medications.
     */
    private Unit dismissAndReload() {
        recordAndFinish(null);
        loadMedications();
        return Unit.INSTANCE;
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.d("onNewIntent: %s", intent.toString());
        // Passes the intent to the base class first, then checks it for the dosage-overlay
        // request.
        super.onNewIntent(intent);
        handleDosageOverlayIntent(intent);
    }
}
