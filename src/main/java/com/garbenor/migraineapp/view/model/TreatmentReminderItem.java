/*
 * List entry around one medication reminder that forwards dose and reminder to it and adds an
 * empty flag that callers set.
 */
package com.garbenor.migraineapp.view.model;

import services.medication.MedicationReminder;
import services.medication.Reminder;

public class TreatmentReminderItem {

    private final MedicationReminder medicationReminder;
    private boolean isEmpty;

    public TreatmentReminderItem(MedicationReminder medication) {
        this.medicationReminder = medication;
        // Every new item starts flagged empty until setEmpty(false) is called.
        isEmpty = true;
    }

    public Double getDose() {
        return medicationReminder.getDose();
    }

    public MedicationReminder getMedicationReminder() {
        return medicationReminder;
    }

    public Reminder getReminder() {
        return medicationReminder.getReminder();
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Completion is whatever validity the reminder's own validate() reports.
     */
    public boolean isReminderCompleted() {
        return medicationReminder.validate().isValid();
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }

}
