/*
 * Converts a SleepEvent into a SleepRecord by copying ten fields one to one, with no conversion
 * and no defaults.
 */
package com.garbenor.service.sleep

import com.garbenor.migraineapp.view.fragment.sleep.SleepRecord
import services.sleep.SleepEvent

fun SleepEvent.toSleepRecord(): SleepRecord {
    return SleepRecord(
        clientId = clientId,
        startTime = startTime,
        endTime = endTime,
        syncState = syncState,
        isConfirmed = isConfirmed,
        eventStartTimeZoneCalendar = eventStartTimeZoneCalendar,
        eventEndTimeZoneCalendar = eventEndTimeZoneCalendar,
        sourceType = sourceType,
        beforeNote = beforeNote,
        afterNote = afterNote
    )
}
