/*
 * Backs the app shortcuts with a migraine summary screen. The three static factories build intents
 * that share one action and clear the task. onCreate then chooses the work: an attack-type extra
 * creates a new migraine in the background, and its absence loads the last migraine, optionally
 * opening a sub screen. Both background tasks set the event, call bindEvent and load the weather
 * on success, and bindEvent marks the intent consumed so recreation restores from the bundle
 * instead.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garbenor.migraineapp.R;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.view.util.ServiceAsyncTask;
import com.garbenor.service.migraine.MigraineServiceFactory;

import services.common.ValidatedEntity;
import services.migraine.MigraineEvent;

public class WizardSummaryFromShortcutsActivity extends AbstractWizardSummaryActivity implements View.OnClickListener {

    /**
     * The class name doubles as the intent action string, so all three factories produce intents
     * with the same action.
     */
    public static final String SHORTCUT_ACTION = WizardSummaryFromShortcutsActivity.class.getName();
    private boolean intentConsumed;

    /**
     * The new migraine is created off the main thread with a progress dialog shown. A result that
     * fails validation shows a short error toast and closes the activity instead of showing an
     * empty summary.
     */
    private void createMigraineInBackground(final String attackType) {
        final ServiceAsyncTask<Void, ValidatedEntity<MigraineEvent>> task = new ServiceAsyncTask<Void, ValidatedEntity<MigraineEvent>>(WizardSummaryFromShortcutsActivity.this) {

            @Override
            protected ValidatedEntity<MigraineEvent> doInBackground2(Void... params) {
                return MigraineServiceFactory.getMigraineService().createMigraineWithAttackType(attackType);
            }

            @Override
            protected void onSuccess(ValidatedEntity<MigraineEvent> result) {
                // Weather is loaded from the new event's coordinate only after binding, so the
                // event field is already set.
                if (result.isValid()) {
                    event = result.getEntity();

                    bindEvent();
                    loadWeather(event.getCoordinate());
                } else {
                    Toast.makeText(
                            WizardSummaryFromShortcutsActivity.this,
                            getResources().getString(R.string.shortcuts_error_failed_create_migraine),
                            Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
        };
        // The progress dialog must be set up before execute, so it is shown while the service call
        // runs.
        task.setShowProgressDialog(true);
        task.execute();

    }

    /**
     * Creates an intent for starting a migraine summary wizard.
     * Creates a new running migraine and display its summary
     * 
     * @param context the context.
     * @param attackType attack type
     * @return the created intent.
     */
    public static Intent createAttackTypeIntent(Context context, String attackType) {
        Intent intent = new Intent(context, WizardSummaryFromShortcutsActivity.class);
        intent.putExtra("RECORD_MIGRAINE_IN_BACKGROUND_WITH_ATTACK_TYPE", attackType);
        // setFlags replaces any flags already on the intent, leaving CLEAR_TASK as the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(SHORTCUT_ACTION);
        return intent;
    }

    /**
     * Creates an intent for starting a migraine summary wizard.
     * Display last migraine summary
     * 
     * @param context the context.
     * @return the created intent.
     */
    public static Intent createShortcutIntent(Context context) {
        Intent intent = new Intent(context, WizardSummaryFromShortcutsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(SHORTCUT_ACTION);
        return intent;
    }

    /**
     * Creates an intent for starting a migraine summary wizard.
     * Display last migraine summary along with sub screen index
     * 
     * @param context the context.
     * @param showSubScreenIndex the sub screen to open.
     * @return the created intent.
     */
    public static Intent createSubScreenIntent(Context context, int showSubScreenIndex) {
        Intent intent = new Intent(context, WizardSummaryFromShortcutsActivity.class);
        intent.putExtra("SHOW_SUB_SCREEN_INDEX", showSubScreenIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction(SHORTCUT_ACTION);
        return intent;
    }

    /**
     * Fetches the most recent migraine in the background and binds it. It then reads the sub
     * screen extra, where -1 means none was requested. For example, index 3 is logged as
     * "shortcut-show-summary-sub-screen-3", and then edit step 3 opens.
     */
    private void loadLastMigraine() {
        final ServiceAsyncTask<Void, MigraineEvent> task = new ServiceAsyncTask<Void, MigraineEvent>(WizardSummaryFromShortcutsActivity.this) {

            @Override
            protected MigraineEvent doInBackground2(Void... params) {
                return MigraineServiceFactory.getMigraineService().getLastMigraine();
            }

            @Override
            protected void onSuccess(MigraineEvent result) {
                event = result;
                bindEvent();
                loadWeather(event.getCoordinate());

                int showSubScreenIndex = getIntent().getIntExtra("SHOW_SUB_SCREEN_INDEX", -1);
                if (showSubScreenIndex != -1) {
                    AnalyticsTracker.trackEvent(
                            WizardSummaryFromShortcutsActivity.this,
                            "shortcut-show-summary-sub-screen-" + showSubScreenIndex);
                    // Runs after bindEvent, so the edit step opens for the event just loaded.
                    openEditStep(showSubScreenIndex);
                } else {
                    AnalyticsTracker.trackEvent(WizardSummaryFromShortcutsActivity.this, "shortcut-show-last-migraine");
                }
            }
        };
        task.setShowProgressDialog(true);
        task.execute();
    }

    @Override
    protected void restoreConsumedIntent(boolean intentConsumed) {
        this.intentConsumed = intentConsumed;
    }

    @Override
    protected boolean hasConsumedIntent() {
        return this.intentConsumed;
    }

    /**
     * Setting the flag after binding means a recreated activity restores the event from the
     * bundle. Without it, onCreate would run the intent's work again, for example creating another
     * migraine for an attack-type shortcut.
     */
    @Override
    protected void bindEvent() {
        super.bindEvent();

        this.intentConsumed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.intentConsumed = savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT");
        }

        // A null attack type means the intent came from the shortcut or sub-screen factory, both
        // of which show the last migraine.
        if (!intentConsumed) {
            String attackType = getIntent().getStringExtra("RECORD_MIGRAINE_IN_BACKGROUND_WITH_ATTACK_TYPE");
            if (attackType == null) {
                loadLastMigraine();

            } else {
                AnalyticsTracker.trackEvent(this, "shortcut-create-attack-and-show-summary");
                createMigraineInBackground(attackType);
            }
        } else {
            loadEventFromBundle(savedInstanceState);
        }

    }

    /**
     * The new intent is only stored and the flag cleared here. In this class, the intent's work is
     * started only from onCreate, when the flag is false.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.intentConsumed = false;
    }
}
