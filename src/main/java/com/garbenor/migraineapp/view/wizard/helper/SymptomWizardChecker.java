package com.garbenor.migraineapp.view.wizard.helper;

import android.content.Context;

import com.garbenor.service.migraine.MigraineServiceFactory;

import services.migraine.MigraineEvent;
import services.migraine.wizard.WizardStepSetting;
import services.migraine.wizard.WizardStepType;

/**
 * Tells the summary whether the wizard's symptoms step is in use: it is unless its step setting hides
 * it (a step with no setting counts as shown, as in MigraineWizard.isStepHidden).
 */
public class SymptomWizardChecker {

    public SymptomWizardChecker(Context context) {
    }

    public boolean isStepEnabled(MigraineEvent event) {
        WizardStepSetting setting = MigraineServiceFactory.getMigraineService()
                .getWizardStepSettings().get(WizardStepType.SYMPTOMS);
        return setting == null || !setting.isHidden();
    }
}
