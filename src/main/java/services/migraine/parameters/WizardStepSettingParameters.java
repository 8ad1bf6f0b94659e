/*
 * Holds a list of wizard step settings as a mutable bean.
 */
package services.migraine.parameters;

import java.util.ArrayList;
import java.util.List;

import services.migraine.wizard.WizardStepSetting;

public class WizardStepSettingParameters {

    private List<WizardStepSetting> wizardStepSetting;

    /**
     * Starts with an empty ArrayList, so a default instance returns a modifiable list rather than
     * null.
     */
    public WizardStepSettingParameters() {
        this.wizardStepSetting = new ArrayList<WizardStepSetting>();
    }

    /**
     * Keeps the caller's list reference as it is, so later changes to that list show through here.
     */
    public WizardStepSettingParameters(List<WizardStepSetting> wizardStepSetting) {
        this.wizardStepSetting = wizardStepSetting;
    }

    public List<WizardStepSetting> getWizardStepSetting() {
        return wizardStepSetting;
    }

    public void setWizardStepSetting(List<WizardStepSetting> wizardStepSetting) {
        this.wizardStepSetting = wizardStepSetting;
    }
}
