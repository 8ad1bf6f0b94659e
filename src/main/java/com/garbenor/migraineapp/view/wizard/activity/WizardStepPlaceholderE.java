/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.garbenor.migraineapp.view.wizard.activity;

public abstract class WizardStepPlaceholderE {
}
