/*
 * Modes of OptionsView, which switches on NONE, ADD, EDIT and ARRANGE.
 */
package com.garbenor.migraineapp.view.wizard.activity;

public enum OptionsViewMode {
    NONE,
    ADD,
    EDIT,
    ARRANGE,
    CATCH,
}
