/*
 * Converts the sleep records that the migraine service finds between two dates into calendar
 * items, with start and end times moved into the default time zone.
 */
package com.garbenor.migraineapp.calendar

import calendaradapters.CalendarDataAdapter
import calendaritems.CalendarItem
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import utils.DateUtils

class SleepDataAdapter : CalendarDataAdapter {
    val migraineService: MigraineService by lazy {
        MigraineServiceFactory.migraineService
    }

    /**
     * A null or empty result gives an empty list. The end date is left null for any record without
     * an end time.
     */
    override fun findSleepEvents(startTime: Date, endTime: Date): List<CalendarItem> {
        val sleepEvents = migraineService.findSleepInPeriod(startTime, endTime)
        return if (sleepEvents.isNullOrEmpty()) {
            listOf()
        } else sleepEvents!!
                .map {
                    CalendarItem(
                            DateUtils.getCalInDefaultTimeZone(it.eventStartTimeZoneCalendar).time,
                            if (it.endTime != null) DateUtils.getCalInDefaultTimeZone(it.eventEndTimeZoneCalendar).time else null,
                            it
                    )
                }
    }
}
