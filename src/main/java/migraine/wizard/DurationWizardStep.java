/*
 * Defines the duration step of the migraine wizard, which opens the migraine period activity and
 * overrides launch to build that activity's own wizard intent.
 */
package migraine.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.resources.R;

import com.garbenor.migraineapp.view.wizard.activity.MigrainePeriodWizardStepActivity;

import services.migraine.wizard.WizardStepType;

public class DurationWizardStep extends WizardStep {

    public DurationWizardStep(Context context) {
        super(
                context.getString(R.string.durationStepTitle),
                WizardStepType.DURATION,
                MigrainePeriodWizardStepActivity.class);
    }

    /**
     * Builds the intent with the period activity's own factory and the next step's name, then adds
     * the caller's arguments. Unlike the base launch, it adds no extras from getExtraArgs.
     */
    @Override
    public void launch(final Activity activity, String nextStepName, Bundle args) {
        Intent intent = MigrainePeriodWizardStepActivity.createStartInWizardIntent(activity, nextStepName);
        if (args != null) {
            intent.putExtras(args);
        }

        // The start and the transition run on the UI thread, whichever thread calls launch.
        activity.runOnUiThread(
                new Runnable() {
                    public void run() {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                }
        );
    }
}
