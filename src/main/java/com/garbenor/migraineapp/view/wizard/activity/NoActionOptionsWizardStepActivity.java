/*
 * Options wizard step that changes only its menu, offering HIDE alongside INFORMATION.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import com.garbenor.migraineapp.view.adapter.MenuType;

import services.migraine.NamedPatientCustomizable;

public class NoActionOptionsWizardStepActivity<T extends NamedPatientCustomizable<T>> extends OptionsWizardStepActivity<T> {
    @Override
    protected MenuType[] getMenuTypes() {
        return new MenuType[] {MenuType.HIDE, MenuType.INFORMATION};
    }
}
