package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garbenor.android.common.AnalyticsEvents;
import com.garbenor.migraineapp.tracking.AnalyticsTracker;

import migraine.wizard.MigraineWizard;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to show the summary of a migraine event.
 */
public class WizardSummaryActivity extends AbstractWizardSummaryActivity implements View.OnClickListener {

    /**
     * Set once the event from the current intent has been bound. It decides whether onCreate loads
     * the event named by the intent or restores it from the saved bundle.
     */
    private boolean intentConsumed;

    /**
     * Creates an intent for starting a migraine summary wizard.
     * 
     * @param context the context.
     * @param eventClientId the event client ID.
     * @param startSource the start source.
     * @param wizardStarted whether the wizard was started.
     * @return the created intent.
     */
    public static Intent createIntent(Context context, String eventClientId, AbstractWizardSummaryActivity.StartSource startSource,
            boolean wizardStarted) {
        Intent intent = new Intent(context, WizardSummaryActivity.class);
        // A missing event ID is logged, but the intent is still built and returned. onCreate then
        // looks up the event with a null ID.
        if(eventClientId != null) {
            intent.putExtra("MIGRAINE_EVENT_ID", eventClientId);
        } else {
	        Map dataMap = new HashMap<>();
	        dataMap.put(AnalyticsEvents.KEY_START_SOURCE, startSource);        
	        dataMap.put(AnalyticsEvents.KEY_SCREEN, WizardSummaryActivity.class.getSimpleName());
	        dataMap.put(AnalyticsEvents.KEY_WIZARD_STARTED, wizardStarted);
        	AnalyticsTracker.logEvent(AnalyticsEvents.EVENT_MISSING_EVENT_ID, dataMap);
		}
        intent.putExtra("START_SOURCE", startSource);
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

    @Override
    protected void bindEvent() {
        super.bindEvent();
        // Marked after binding, so that a recreated activity restores the event from its bundle
        // instead of loading it again.
        this.intentConsumed = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.intentConsumed = savedInstanceState.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT");
        }

        MigraineWizard session = MigraineWizard.getWizard();
        // A started wizard takes its event from the shared MigraineWizard rather than from the
        // intent. With no event in the session there is nothing to show, so the activity closes.
        if (wizardStarted) {
            if (session.getEvent() == null) {
                finish();
                return;
            }
            
            event = session.getEvent();
            
            bindEvent();
            loadWeather(event.getCoordinate());
        } else if (!intentConsumed) {
            loadEventByClientId(getIntent().getStringExtra("MIGRAINE_EVENT_ID"), true);
        } else {
            loadEventFromBundle(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The new intent has not been bound yet. Clearing the flag makes hasConsumedIntent report
        // false until bindEvent runs again.
        this.intentConsumed = false;
    }
}
