/*
 * Supplies one shared instance of each notifier implementation through the NotifierFactory
 * getters. All instances are created once in static fields when the class initializes, so every
 * DefaultNotifierFactory object hands out the same objects, and the getters only return those
 * fields without creating anything.
 */
package com.garbenor.migraineapp.notifications;

/**
 * NotifierFactoryProvider builds this subclass when no other factory has been installed, which
 * makes these the default notifiers.
 */
public class DefaultNotifierFactory extends NotifierFactory {

    /**
     * Static rather than per factory, so creating several factories never creates several
     * notifiers.
     */
    private static final RunningMigraineNotifier runningMigraineNotifier = new RunningMigraineNotifierImpl();
    private static final OngoingMigraineNotifier ongoingMigraineNotifier = new OngoingMigraineNotifierImpl();

    private static final PressureAlertNotifier pressureAlertNotifier = new PressureAlertNotifierImpl();
    private static final SignupReminderNotifier signupReminderNotifier = new SignupReminderNotifierImpl();

    private static final DoctorAppointmentReminderNotifier doctorAppointmentNotifier = new DoctorAppointmentReminderNotifierImpl();
    private static final DoctorVisitNotifier doctorVisitNotifier = new DoctorVisitNotifierImpl();
    private static final MedicationReminderNotifier medicationReminderNotifier = new MedicationReminderNotifierImpl();

    @Override
    public DoctorAppointmentReminderNotifier getDoctorAppointmentNotifier() {
        return doctorAppointmentNotifier;
    }

    @Override
    public DoctorVisitNotifier getDoctorVisitNotifier() {
        return doctorVisitNotifier;
    }

    @Override
    public MedicationReminderNotifier getMedicationReminderNotifier() {
        return medicationReminderNotifier;
    }

    @Override
    public OngoingMigraineNotifier getOngoingMigraineNotifier() {
        return ongoingMigraineNotifier;
    }

    @Override
    public PressureAlertNotifier getPressureAlertNotifier() {
        return pressureAlertNotifier;
    }

    @Override
    public SignupReminderNotifier getSignupReminderNotifier() {
        return signupReminderNotifier;
    }
}
