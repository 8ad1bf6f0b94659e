/*
 * Handles a notification broadcast for a medication timer. When the intent asks to open the
 * medication dosage overlay, it logs an analytics event and starts the medication wizard step
 * activity, passing along the migraine event id and the medication intake. Broadcasts without that
 * flag are ignored.
 */
package com.garbenor.migraineapp.notifications.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbenor.migraineapp.tracking.AnalyticsTracker;
import com.garbenor.migraineapp.view.wizard.activity.MedicationStepContext;
import com.garbenor.migraineapp.view.wizard.activity.MedicationWizardStepActivity;

@Deprecated
public class MigraineMedicationBroadcastReceiver extends BroadcastReceiver {
    public MigraineMedicationBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isOpenMedicationDosageOverlay = intent.getBooleanExtra("open_medication_dosage_overlay", false);
        if (isOpenMedicationDosageOverlay) {
            AnalyticsTracker.sendEventToAnalytics(context, "medication-timer-click-notification");
            // May be null if the broadcast carries no id; the null is forwarded as is.
            String migraineEventUuid = intent.getStringExtra("migraine_event_id");
            Intent startActivityIntent = new Intent(context, MedicationWizardStepActivity.class);
            startActivityIntent.putExtra("open_medication_dosage_overlay", true);
            startActivityIntent.putExtra("migraine_event_id", migraineEventUuid);
            startActivityIntent.putExtra("migraine_event_medication_intake", intent.getSerializableExtra("migraine_event_medication_intake"));
            // NEW_TASK is needed because a receiver's Context is not an Activity. SINGLE_TOP
            // reuses the wizard if it is already on top instead of stacking a second copy.
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The same event id is added a second time under an upper-case key, so the activity
            // can read it under either name.
            startActivityIntent.putExtra(
                    "MIGRAINE_EVENT_ID",
                    migraineEventUuid);
            // Gives the wizard a factory object so the wizard builds the medication step context
            // itself.
            startActivityIntent.putExtra(
                    "STEP_CONTEXT_FACTORY_KEY",
                    new MedicationStepContext.Factory());
            context.startActivity(startActivityIntent);
        }
    }
}
