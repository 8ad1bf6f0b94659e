/*
 * Contract to schedule pressure alerts and to show a given PressureAlert.
 */
package com.garbenor.migraineapp.notifications;

public interface PressureAlertNotifier {
    void scheduleAlert();

    void showAlert(PressureAlert pressureAlert);
}
