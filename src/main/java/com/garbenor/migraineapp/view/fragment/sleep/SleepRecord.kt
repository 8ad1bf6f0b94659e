/*
 * Immutable holder for one sleep entry, in which the start and end times are required while the
 * client id, sync state, time-zone calendars, source type and both notes may be null.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import java.util.Calendar
import java.util.Date
import services.common.SyncState
import services.event.SourceType

data class SleepRecord(
    val clientId: String?,
    val startTime: Date,
    val endTime: Date,
    val syncState: SyncState?,
    val isConfirmed: Boolean,
    val eventStartTimeZoneCalendar: Calendar?,
    val eventEndTimeZoneCalendar: Calendar?,
    val sourceType: SourceType?,
    val beforeNote: String?,
    val afterNote: String?,
)
