/*
 * Queries the local doctor-share store for the range and turns each request into a calendar event
 * of no length.
 */
package app.calendarui

import app.calendar.CalEvent
import app.dayrange.DateRangeSource
import com.garbenor.db.storage.DoctorShareRequestLocalDataSource
import java.time.ZoneId
import java.util.Date
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Supplies the doctor appointments that reports were shared for as calendar events, each at its
 * appointment time.
 */
class DoctorShareSource : DateRangeSource, KoinComponent {

    private val dataSource: DoctorShareRequestLocalDataSource by inject()

    override fun getEntriesBetween(startTime: Date, endTime: Date): List<CalEvent> {
        // The range's Dates become zoned times in the device's default zone, since getBetween
        // takes zoned times.
        val zone = ZoneId.systemDefault()
        val requests = dataSource.getBetween(
            startTime.toInstant().atZone(zone),
            endTime.toInstant().atZone(zone),
        )
        return requests.map { request ->
            val time = Date.from(request.doctorAppointmentTime.toInstant())
            // Start and end are the same instant, so the event has no length.
            CalEvent(time, time, request)
        }
    }
}
