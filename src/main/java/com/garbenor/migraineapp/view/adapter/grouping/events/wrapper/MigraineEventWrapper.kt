/*
 * Adapts a MigraineEvent to the Event base type by forwarding every getter, and also validate, to
 * the wrapped event. It adds an isOverlapping flag, which defaults to false. As a data class, its
 * equality and hash come from both constructor values, so the same event wrapped with different
 * flags compares unequal.
 */
package com.garbenor.migraineapp.view.adapter.grouping.events.wrapper

import java.util.Calendar
import java.util.Date
import services.common.Coordinate
import services.common.ValidatedEntity
import services.event.Event
import services.event.EventType
import services.migraine.MigraineEvent

data class MigraineEventWrapper(val migraineEvent: MigraineEvent, val isOverlapping: Boolean = false) : Event<MigraineEvent>() {
    override fun getEventStartTimeZoneCalendar(): Calendar = migraineEvent.eventStartTimeZoneCalendar

    override fun getEventEndTimeZoneCalendar(): Calendar = migraineEvent.eventEndTimeZoneCalendar

    override fun getEndTime(): Date = migraineEvent.endTime

    override fun getCoordinate(): Coordinate = migraineEvent.coordinate

    override fun getAppId(): String = migraineEvent.appId

    override fun getTimeZone(): Int = migraineEvent.timeZone

    override fun getCity(): String = migraineEvent.city

    override fun getType(): EventType = migraineEvent.type

    override fun getCountry(): String = migraineEvent.country

    override fun getName(): String = migraineEvent.name

    override fun getDeviceId(): String = migraineEvent.deviceId

    override fun getEndTimeZone(): Int = migraineEvent.endTimeZone

    override fun getStartTime(): Date = migraineEvent.startTime

    override fun getCreationTime(): Date = migraineEvent.creationTime

    override fun getShareable(): Boolean = migraineEvent.shareable

    /**
     * Validation is not done by the wrapper; the wrapped event's own result, typed for
     * MigraineEvent, is returned unchanged.
     */
    override fun validate(): ValidatedEntity<MigraineEvent> = migraineEvent.validate()

}
