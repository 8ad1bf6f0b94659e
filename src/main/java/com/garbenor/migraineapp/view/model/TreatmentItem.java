/*
 * Read-only view of one Medication for a treatment list, deriving a short strength and form
 * description, a localized title and whether any reminder exists.
 */
package com.garbenor.migraineapp.view.model;

import java.text.DecimalFormat;

import services.common.MedicationForm;
import services.migraine.Medication;
import services.migraine.util.MedicationIntakeBundle;
import services.migraine.util.NamedPatientCustomizableNameUtil;

import utils.StringUtils;

public class TreatmentItem {

    private final Medication treatment;

    public TreatmentItem(Medication treatment) {
        this.treatment = treatment;
    }

    /**
     * Example: strength 2.5 with unit "mg" and a form gives the strength formatted by the
     * MedicationIntake.format.strength pattern from the bundle, then "mg", a space and the form's
     * localized name. A strength of zero or below leaves out both the number and the unit.
     */
    public String getShortDescription() {
        final StringBuilder sb = new StringBuilder();
        if (treatment.getStrength() > 0.0) {
            sb.append(new DecimalFormat(MedicationIntakeBundle.getString("MedicationIntake.format.strength"))
                    .format(treatment.getStrength()));

            if (!StringUtils.isNullOrEmpty(treatment.getUnit())) {
                sb.append(treatment.getUnit());
            }
        }

        if (treatment.getForm() != null) {
            if (!StringUtils.isNullOrEmpty(treatment.getUnit())) {
                sb.append(' ');
            }

            // The form name comes from the map returned by MedicationForm.getLocalizedNames, keyed
            // by the form.
            sb.append(MedicationForm.getLocalizedNames(null).get(treatment.getForm()));
        }

        return sb.toString();
    }

    public Medication getTreatment() {
        return treatment;
    }

    public MedicationForm getTreatmentForm() {
        return treatment.getForm();
    }

    public String getTreatmentTitle() {
        return NamedPatientCustomizableNameUtil.getLocaledNpcName(treatment);
    }

    public boolean hasReminder() {
        // A null reminder list and an empty one both count as no reminder.
        return treatment.getMedicationReminders() != null && treatment.getMedicationReminders().size() > 0;
    }
}
