/*
 * Mutable holder that adds a medication's strength, unit and form to the fields it inherits, with
 * one getter and one setter for each value.
 */
package com.garbenor.migraineapp.view.model;

import services.common.MedicationForm;

public class MedicationParameters extends NamedPatientCustomizableParameters {

    /**
     * Stays 0.0 until setStrength is called, and unit and form stay null until they are set.
     */
    private double strength;
    private String unit;
    private MedicationForm form;

    public MedicationForm getForm() {
        return form;
    }

    public double getStrength() {
        return strength;
    }

    public String getUnit() {
        return unit;
    }

    public void setForm(MedicationForm form) {
        this.form = form;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
