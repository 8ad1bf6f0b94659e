/*
 * Declares a listener that is told when a pain trigger is selected.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import services.migraine.PainTrigger;

public interface PainTriggerListener extends PatientCustomizableListener {

    void onPainTriggerSelected(PainTrigger trigger);

}
