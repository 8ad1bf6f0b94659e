/*
 * Callbacks for a medication timer starting or stopping and for a medication intake being logged.
 */
package com.garbenor.migraineapp.notifications;

import services.migraine.healthlog.MedicationIntakeLogEntity;
import services.migraine.healthlog.TimerLog;

public interface MedicationLogListener {

    void onTimerStarted(TimerLog timerLog);

    void onTimerStopped(TimerLog timerLog);

    void onMedicationTaken(MedicationIntakeLogEntity intakeLog);
}
