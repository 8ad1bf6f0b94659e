package com.garbenor.migraineapp.notifications;

/**
 * Abstraction for a running migraine alert. When there is an active
 * migraine notification shows the notification in Android notification
 * bar. Subsequent notifications related to the already shown notification
 * will update the shown notification in the notification bar.
 */
public interface RunningMigraineNotifier {
}
