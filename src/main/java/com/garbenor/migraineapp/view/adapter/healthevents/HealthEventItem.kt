/*
 * Lists the kinds of rows the health-events list can show. Only MessageItem, EventItem and
 * ReferencedEventItem carry data; the header and add rows are singletons.
 */
package com.garbenor.migraineapp.view.adapter.healthevents

import androidx.annotation.StringRes
import services.migraine.health.history.HealthEvent

sealed interface HealthEventItem {
    object HeaderItem : HealthEventItem

    class MessageItem(@StringRes val messageResId: Int) : HealthEventItem

    class EventItem(val event: HealthEvent) : HealthEventItem

    class ReferencedEventItem(val event: HealthEvent) : HealthEventItem

    object AddEventItem : HealthEventItem
}
