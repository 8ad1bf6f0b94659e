package com.garbenor.migraineapp.view.wizard.activity;

import services.migraine.MigraineEvent;

/**
 * A step that looks at the event a step save returned before the wizard moves on. Returning true
 * means the step has handled it and the wizard stays.
 */
public interface WizardEventListener {
    boolean onEventClicked(MigraineEvent event);
}
