package app.calendarui

import app.calendar.CalEvent
import app.dayrange.DateRangeSource
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import utils.DateUtils2

/**
 * Supplies the migraines of a date range as calendar events, like SleepEventSource does for sleep.
 */
class MigraineEventSource : DateRangeSource {

    val migraineService: MigraineService by lazy { MigraineServiceFactory.migraineService }

    override fun getEntriesBetween(startTime: Date, endTime: Date): List<CalEvent> {
        val events = migraineService.findMigrainesInPeriod(startTime, endTime, true)
        if (events.isNullOrEmpty()) {
            return emptyList()
        }
        return events.map { event ->
            // Times are moved into the device's default time zone so entries land on local days;
            // a migraine still going on has no end.
            val start = DateUtils2.getCalInDefaultTimeZone(event.eventStartTimeZoneCalendar).time
            val end = if (event.endTime != null) DateUtils2.getCalInDefaultTimeZone(event.eventEndTimeZoneCalendar).time else null
            CalEvent(start, end, event)
        }
    }
}
