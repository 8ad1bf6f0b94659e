/*
 * Contract for an ongoing-migraine notification: showing it for a migraine client id, dismissing
 * it and handling its fired reminder, with a shared holder for that reminder's broadcast action
 * name.
 */
package com.garbenor.migraineapp.notifications;

import android.content.Context;

public interface OngoingMigraineNotifier {

    /**
     * Interface fields are implicitly public static final, so all callers share this one holder.
     */
    OngoingMigraineAction actions = OngoingMigraineAction.INSTANCE;

    void showOngoingNotification(Context context, String migraineClientId);


    void dismissOngoingNotification(String clientId);

    final class OngoingMigraineAction {

        private static final String ACTION_ONGOING_MIGRAINE_REMINDER_FIRED = "com.garbenor.migraineapp.ACTION_ONGOING_MIGRAINE_REMINDER_FIRED";

        static final OngoingMigraineAction INSTANCE = new OngoingMigraineAction();

        private OngoingMigraineAction() {
        }

        public final String getActionName() {
            return ACTION_ONGOING_MIGRAINE_REMINDER_FIRED;
        }
    }

    void handleReminderFired(Context context);
}
