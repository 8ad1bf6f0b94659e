package com.garbenor.migraineapp.view.wizard.activity;

/**
 * Abstract base with an empty body; adds no behaviour of its own.
 */
public abstract class WizardStepBase {
}
