/*
 * Row kinds for the journey list: a date header, a health log entry, and a hint row carrying its
 * action callback.
 */
package com.garbenor.migraineapp.view.fragment.journey

import services.migraine.healthlog.BaseLog

sealed class JourneyListItem {
    data class HeaderItem(val date: String) : JourneyListItem()
    data class LogItem(val log: BaseLog) : JourneyListItem()
    data class SymptomVariationHintItem(val onActionClick: () -> Unit) : JourneyListItem()
}
