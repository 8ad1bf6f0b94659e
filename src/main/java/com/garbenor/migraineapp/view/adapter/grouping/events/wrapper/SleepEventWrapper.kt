/*
 * Adapts a SleepEvent that may be absent to the Event contract so it can sit in grouped event
 * lists. Each getter reads through to the wrapped event and falls back to a fixed default when
 * there is none, and each setter writes through and does nothing when there is none. A wrapper
 * without an event is flagged as trimmed by default and takes its start time from
 * externalStartTime.
 */
package com.garbenor.migraineapp.view.adapter.grouping.events.wrapper

import com.fasterxml.jackson.databind.node.ObjectNode

import java.util.Calendar
import java.util.Date

import services.common.Coordinate
import services.common.ValidatedEntity
import services.event.Event
import services.event.EventType
import services.sleep.SleepEvent

/**
 * As a data class, equals, hashCode and copy come from the four constructor properties, while
 * deepHashCode below is computed separately.
 */
data class SleepEventWrapper
/**
 * Lets Java callers omit trailing defaults, e.g. SleepEventWrapper(null) gives isTrimmedItem true,
 * externalStartTime null and isMissedItem false.
 */
@JvmOverloads
constructor(
        val sleepEvent: SleepEvent?,
        val isTrimmedItem: Boolean
            = sleepEvent == null,
        val externalStartTime: Date? = null,
        val isMissedItem: Boolean = false
) : Event<SleepEvent>() {

    override fun getType(): EventType {
        return sleepEvent?.type ?: EventType.DATE
    }

    override fun setType(type: EventType?) {
        sleepEvent?.type = type
    }

    override fun getStartTime(): Date? {
        // Falls back in order to the wrapped start time, then externalStartTime, then the current
        // time, which is a new Date on each call.
        return sleepEvent?.startTime ?: externalStartTime ?: Date()
    }

    override fun setStartTime(startTime: Date?) {
        sleepEvent?.startTime = startTime
    }

    override fun getEndTime(): Date? {
        // Unlike the start time, externalStartTime is not consulted here.
        return sleepEvent?.endTime ?: Date()
    }

    override fun setEndTime(endTime: Date?) {
        sleepEvent?.endTime = endTime
    }

    override fun getTimeZone(): Int {
        return sleepEvent?.timeZone ?: 0
    }

    override fun setTimeZone(timeZone: Int) {
        sleepEvent?.timeZone = timeZone
    }

    override fun getEndTimeZone(): Int {
        return sleepEvent?.endTimeZone ?: 0
    }

    override fun setEndTimeZone(endTimeZone: Int) {
        sleepEvent?.endTimeZone = endTimeZone
    }

    override fun getDeviceId(): String? {
        // String getters return an empty string rather than null when no event is wrapped.
        return sleepEvent?.deviceId ?: ""
    }

    override fun setDeviceId(deviceId: String?) {
        sleepEvent?.deviceId = deviceId
    }

    override fun getCity(): String? {
        return sleepEvent?.city ?: ""
    }

    override fun setCity(city: String?) {
        sleepEvent?.city = city
    }

    override fun getCountry(): String? {
        return sleepEvent?.country ?: ""
    }

    override fun setCountry(country: String?) {
        sleepEvent?.country = country
    }

    override fun getCoordinate(): Coordinate? {
        return sleepEvent?.coordinate
    }

    override fun setCoordinate(coordinate: Coordinate?) {
        sleepEvent?.coordinate = coordinate
    }

    override fun getCreationTime(): Date? {
        return sleepEvent?.creationTime ?: Date()
    }

    override fun setCreationTime(creationTime: Date?) {
        sleepEvent?.creationTime = creationTime
    }

    override fun getAppId(): String? {
        return sleepEvent?.appId ?: ""
    }

    override fun setAppId(appId: String?) {
        sleepEvent?.appId = appId
    }

    override fun getName(): String? {
        return sleepEvent?.name ?: ""
    }

    override fun setName(name: String?) {
        sleepEvent?.name = name
    }

    override fun getShareable(): Boolean {
        return sleepEvent?.shareable ?: false
    }

    override fun setShareable(shareable: Boolean) {
        sleepEvent?.setShareable(shareable)
    }

    override fun validate(): ValidatedEntity<SleepEvent>? {
        // Returns null when no event is wrapped.
        return sleepEvent?.validate()
    }

    public override fun validate(jsonNode: ObjectNode): ValidatedEntity<ObjectNode>? {
        return sleepEvent?.validate(jsonNode)
    }

    override fun getEventStartTimeZoneCalendar(): Calendar {
        // Without an event this is a Calendar for the current moment in the default time zone.
        return sleepEvent?.getEventStartTimeZoneCalendar() ?: Calendar.getInstance()
    }

    override fun getEventEndTimeZoneCalendar(): Calendar {
        return sleepEvent?.getEventEndTimeZoneCalendar() ?: Calendar.getInstance()
    }

    override fun deepHashCode(): Int {
        val result = super.deepHashCode()
        // Folds the base hash with the wrapped event's deep hash, or 0 when absent, by the usual
        // multiply-by-31 step; isMissedItem takes no part.
        var hash = 31 * result + (sleepEvent?.deepHashCode() ?: 0)
        hash = 31 * hash + isTrimmedItem.hashCode()
        return 31 * hash + (externalStartTime?.hashCode() ?: 0)
    }
}
