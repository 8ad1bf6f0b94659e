/*
 * Supplies sleep records for a date range as calendar events. It asks the lazily obtained migraine
 * service for sleep in the period. It then wraps each record in a CalEvent whose start and end are
 * converted to the device's default time zone, keeping the record as the event's underlying
 * object.
 */
package app.calendar2

import app.calendar.CalEvent
import app.dayrange.DateRangeSource
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Date
import utils.DateUtils2

class SleepEventSource : DateRangeSource {

    /**
     * The service is obtained from the factory on first access, not at construction.
     */
    val migraineService: MigraineService by lazy { MigraineServiceFactory.migraineService }

    override fun getEntriesBetween(startTime: Date, endTime: Date): List<CalEvent> {
        val events = migraineService.findSleepInPeriod(startTime, endTime)
        // A null or empty result from the service becomes an empty list.
        if (events != null && !events.isEmpty()) {
            val calEvents = ArrayList<CalEvent>(events.size)
            for (event in events) {
                val start = DateUtils2.getCalInDefaultTimeZone(event.eventStartTimeZoneCalendar).time
                // An event with no end time gets a null end rather than a converted calendar.
                val end = if (event.endTime != null) DateUtils2.getCalInDefaultTimeZone(event.eventEndTimeZoneCalendar).time else null
                val calEvent = CalEvent(start, end, event)
                calEvents.add(calEvent)
            }
            return calEvents
        }
        return emptyList()
    }
}
