package com.garbenor.migraineapp.view.fragment.healthevents

import java.util.Date

/**
 * Idle carries no data. The other actions carry the chosen gender (female or not) or a date.
 */
sealed interface HealthEventsAction {
    object Idle : HealthEventsAction
    class LoadingChanged(val female: Boolean) : HealthEventsAction
    class DateSelected(val date: Date) : HealthEventsAction
}
