/*
 * Abstract source of every notifier kind the app uses; NotifierFactoryProvider returns a
 * DefaultNotifierFactory unless another subclass has been installed through setFactory.
 */
package com.garbenor.migraineapp.notifications;

public abstract class NotifierFactory {

    public abstract DoctorAppointmentReminderNotifier getDoctorAppointmentNotifier();

    public abstract DoctorVisitNotifier getDoctorVisitNotifier();

    public abstract MedicationReminderNotifier getMedicationReminderNotifier();

    public abstract OngoingMigraineNotifier getOngoingMigraineNotifier();

    public abstract PressureAlertNotifier getPressureAlertNotifier();

    public abstract SignupReminderNotifier getSignupReminderNotifier();

}
