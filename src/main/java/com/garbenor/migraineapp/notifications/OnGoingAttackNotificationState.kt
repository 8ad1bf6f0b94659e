/*
 * States for how an ongoing-attack notification appears: not shown, periodically, or persistently.
 */
package com.garbenor.migraineapp.notifications

enum class OnGoingAttackNotificationState {
    NO, PERIODICALLY, PERSISTENTLY
}
