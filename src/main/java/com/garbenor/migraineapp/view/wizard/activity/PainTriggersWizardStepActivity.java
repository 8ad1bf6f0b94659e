/*
 * Activity for the triggers wizard step, started with a PainTriggersStepContext factory. It serves
 * as both the listener and the trigger factory for its PainTriggerOptionsView. It also shows a
 * one-time coach mark that points users to the arrange-items menu.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import analytics.Analytics;

import app.resources.R;

import com.garbenor.migraineapp.util.UiUtils;
import com.garbenor.migraineapp.view.adapter.MenuType;
import com.garbenor.migraineapp.view.widget.TooltipBuilder;
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory;
import com.skydoves.balloon.ArrowOrientation;

import services.migraine.CatchStatus;
import services.migraine.PainTrigger;
import services.migraine.migrainerel.PainTriggerRelation;

public class PainTriggersWizardStepActivity<T extends PainTriggerRelation> extends OptionsWizardStepActivity<PainTriggerRelation>
        implements PainTriggerListener, PainTriggerFactory {
    public static Intent createStartIntent(Context ctx, String migraineEventId) {
        return OptionsWizardStepActivity.createStartIntent(ctx, PainTriggersWizardStepActivity.class, new PainTriggersStepContext.Factory(), migraineEventId);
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
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.pain_triggers_step;
    }

    @Override
    protected OptionsView initOptionsView() {
        // Passing this as listener and controller passes the view's type checks, since the class
        // implements PainTriggerListener and PainTriggerFactory. The step's store must be a
        // ShadedPainTriggerAdapter, or setItemAdapter throws.
        PainTriggerOptionsView optionsView = (PainTriggerOptionsView) findViewById(R.id.pain_trigger_options);
        optionsView.setItemAdapter(getCurrentStep().getStore());
        optionsView.setAllowMultiSelect(getCurrentStep().supportsDeselect());
        optionsView.setListener(this);
        optionsView.setController(this);
        optionsView.setRootLayout(screenRoot);
        return optionsView;
    }

    @Override
    public PainTrigger createPainTrigger(PainTriggerRelation npc, CatchStatus tag) {
        return null;
    }

    @Override
    protected boolean shouldShowTips() {
        // Tips are shown only when the base allows them and the arrange tip flag is unset; in that
        // case the coach mark is posted one second later and true is returned. Every other case
        // returns false.
        if (super.shouldShowTips()) {
            if (!SettingsRepositoryFactory.Companion.getInstance().getBoolean("PREF_ARRANGE_ITEMS_TIP_SEEN", false)) {
                menuPending = true;
                menuType = MenuType.ARRANGE_ITEMS;
                new Handler().postDelayed(() -> showCoachMark(), 1000);
                return true;
            }
        }
        return false;
    }

    private void onCoachMarkClicked(View it) {
        // Tapping the balloon forwards the click to the menu button.
        menuButton.callOnClick();
        Analytics.sendEventToAnalytics(this, String.format("%s-coach-mark-click", getStepName() + "-menu"));
    }

    private void onCoachMarkTouched(View anchor, MotionEvent event) {
        // Logs a click only when the outside touch lands on the menu button.
        if (!UiUtils.tappedOutsideView(menuButton, event)) {
            Analytics.sendEventToAnalytics(this, String.format("%s-coach-mark-click", getStepName() + "-menu"));
        }
    }

    private void showCoachMark() {
        // Outside touches do not dismiss the balloon, a tap on it does, and it is tied to this
        // activity's lifecycle.
        helpBalloon = TooltipBuilder.defaultTextTooltipBuilder(
                this, getString(R.string.arrange_items_tip), ArrowOrientation.TOP)
                .setMarginHorizontal(16)
                .setMarginVertical(8)
                .setOnBalloonClickListener(it -> {
                    onCoachMarkClicked(it);
                })
                .setOnBalloonOutsideTouchListener((anchor, event) -> {
                    onCoachMarkTouched(anchor, event);
                })
                .setDismissWhenTouchOutside(false)
                .setLifecycleOwner(this)
                .setDismissWhenClicked(true)
                .build();
        helpBalloon.showAlignBottom(helpIcon);
        // Event names take the form stepName-menu-coach-mark-shown. Showing the tip sets the seen
        // flag, so shouldShowTips does not schedule it again, and stores the current time as the
        // last time a tip was seen.
        Analytics.sendEventToAnalytics(this, String.format("%s-coach-mark-shown", getStepName() + "-menu"));
        SettingsRepositoryFactory.Companion.getInstance().edit().putBoolean("PREF_ARRANGE_ITEMS_TIP_SEEN", true).apply();
        SettingsRepositoryFactory.Companion.getInstance().edit().putLong("WIZARD_TIPS_LAST_SEEN", System.currentTimeMillis()).apply();
    }

    @Override
    public void onPainTriggerSelected(PainTrigger painTrigger) {
    }
}
