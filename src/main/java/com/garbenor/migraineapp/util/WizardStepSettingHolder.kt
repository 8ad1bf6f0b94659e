/*
 * Pairs the display name of a wizard step with its setting, which can be replaced.
 */
package com.garbenor.migraineapp.util

import services.migraine.wizard.WizardStepSetting

class WizardStepSettingHolder(
        val wizardStepName: String,
        var setting: WizardStepSetting
)
