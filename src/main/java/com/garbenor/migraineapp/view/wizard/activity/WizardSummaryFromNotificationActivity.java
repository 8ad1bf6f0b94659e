/*
 * Shows a migraine summary opened from the running-migraine notification. onCreate loads the event
 * by client id, or restores it from saved state. When bindEvent later runs,
 * handleNotificationIntent reads the requested sub screen, logs analytics for known indexes and
 * opens that edit step. The intentConsumed flag makes that handling happen once per intent.
 * onNewIntent clears the flag and handles the new intent against the event that is already bound.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.android.common.AnalyticsEvents;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to show the summary of a migraine event.
 * It is called from notification upon migraine clicked
 * 
 */
public class WizardSummaryFromNotificationActivity extends AbstractWizardSummaryActivity implements View.OnClickListener {

    /**
     * True once the current intent has been acted on. It is kept across recreation through the
     * saved state, so a restored activity does not reload the event or reopen the sub screen.
     */
    private boolean intentConsumed;

    /**
     * Creates an intent for starting a migraine summary wizard.
     * 
     * @param context the context.
     * @param eventClientId the event client ID.
     * @param wizardStarted whether the wizard was started.
     * @return the created intent.
     */
    public static Intent createIntent(Context context, String eventClientId, boolean wizardStarted) {
        // A null event id is still turned into an intent; it is only reported as a missing-id
        // analytics event first.
        Intent intent = new Intent(context, WizardSummaryFromNotificationActivity.class);
        if(eventClientId != null) {
            intent.putExtra("MIGRAINE_EVENT_ID", eventClientId);
        } else {
	        Map dataMap = new HashMap<>();  
	        dataMap.put(AnalyticsEvents.KEY_SCREEN, WizardSummaryFromNotificationActivity.class.getSimpleName());
	        dataMap.put(AnalyticsEvents.KEY_WIZARD_STARTED, wizardStarted);
        	AnalyticsTracker.logEvent(AnalyticsEvents.EVENT_MISSING_EVENT_ID, dataMap);
		}
        intent.putExtra("WIZARD_STARTED", wizardStarted);
        return intent;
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
     * The notification must be handled before the flag is set, because handleNotificationIntent
     * returns at once when the flag is already true. Swapping these two steps would mean the sub
     * screen never opens.
     */
    @Override
    protected void bindEvent() {
        super.bindEvent();
        
        handleNotificationIntent(getIntent());
        
        this.intentConsumed = true;
    }

    /**
     * Runs only for an unconsumed intent with a bound event; otherwise it does nothing and waits
     * for a later bindEvent.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intentConsumed) {
            return;
        }
        
        if(event == null) {
	        return;
	    }

        // A missing extra gives 0. Every index, including 0 and unlisted values, is passed on to
        // openEditStep; only 3 and 14 are logged.
        int showSubScreenIndex = intent.getIntExtra("FROM_RUNNING_MIGRAINE_NOTIFICATION_OPEN_SUB_SCREEN", 0);
        switch (showSubScreenIndex) {
            // medication sub screen
            case 3:
                AnalyticsTracker.trackEvent(this, "running-migraine-notification-click-meds");
                break;
            // notes sub screen
            case 14:
                AnalyticsTracker.trackEvent(this, "running-migraine-notification-click-notes");
                break;
        }
        
        openEditStep(showSubScreenIndex);
    }

    /**
     * The notification-click event is logged on every creation, including recreation from saved
     * state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackEvent(this, "running-migraine-click-notification");
        if (savedInstanceState != null) {
            this.intentConsumed = savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT");
        }

        // A fresh intent loads the event by its id. After recreation, the event comes from the
        // bundle instead.
        if (!intentConsumed) {
            loadEventByClientId(getIntent().getStringExtra("MIGRAINE_EVENT_ID"), true);
        } else {
            loadEventFromBundle(savedInstanceState);
        }
    }

    /**
     * The flag is reset before handling, otherwise handleNotificationIntent would return early.
     * For example, a new intent with index 14 opens the notes step for the currently bound event.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        this.intentConsumed = false;
        handleNotificationIntent(intent);
    }
}
