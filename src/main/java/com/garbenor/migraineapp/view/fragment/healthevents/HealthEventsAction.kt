package com.garbenor.migraineapp.view.fragment.healthevents

import java.util.Date

/**
 * Idle carries no data. The other actions carry a loading flag or a date.
 */
sealed interface HealthEventsAction {
    object Idle : HealthEventsAction
    class LoadingChanged(val isLoading: Boolean) : HealthEventsAction
    class DateSelected(val date: Date) : HealthEventsAction
}
