package com.garbenor.migraineapp.util

import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.HydrationRecord
import androidx.health.connect.client.records.MenstruationPeriodRecord
import androidx.health.connect.client.records.SleepSessionRecord
import healthconnect.HealthConnectEvent
import resources.R
import services.event.SourceType
import services.healthconnect.HealthConnectRecordType
import services.migraine.health.history.HealthEvent
import services.migraine.health.history.HealthEventType
import services.sleep.ConfirmationType
import services.sleep.SleepEvent
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.util.Date
import java.util.TimeZone
import java.util.UUID

/**
 * Turns Health Connect records into the app's events: sleep sessions into sleep events,
 * menstruation periods into period health events, and exercise, hydration and heart rate
 * variability records into events for the fitness backend.
 */
object HealthRecordMapper {

    /** Sleep sessions at most this far apart are one sleep. */
    private val SLEEP_SESSION_MAX_GAP: Duration = Duration.ofHours(1)

    /** Menstruation periods at most this far apart are one period. */
    private val MENSTRUATION_PERIOD_MAX_GAP: Duration = Duration.ofDays(1)

    /** The time zone offset in milliseconds, as the events store it. */
    private fun offsetMillis(offset: ZoneOffset?, time: Instant): Int =
        offset?.totalSeconds?.times(1000) ?: TimeZone.getDefault().getOffset(time.toEpochMilli())

    /** A confirmed sleep event from Health Connect, not auto-detected. */
    fun toEvent(record: SleepSessionRecord): SleepEvent {
        val event = SleepEvent(
            UUID.randomUUID().toString(),
            ConfirmationType.NORMAL,
            true,
            false,
            false,
            null,
            null,
            Date.from(record.startTime),
            offsetMillis(record.startZoneOffset, record.startTime),
            Date.from(record.endTime),
            offsetMillis(record.endZoneOffset, record.endTime),
            null,
            null,
            null
        )
        event.sourceType = SourceType.HEALTH_CONNECT
        // recordSleepEvent validates the sleep before it stamps one.
        event.lastModifiedTime = Date()
        return event
    }

    /** A period health event from Health Connect. */
    fun toEvent(record: MenstruationPeriodRecord): HealthEvent {
        val event = HealthEvent(HealthEventType.PERIOD)
        event.clientId = UUID.randomUUID().toString()
        event.startTime = Date.from(record.startTime)
        event.endTime = Date.from(record.endTime)
        event.timeZone = offsetMillis(record.startZoneOffset, record.startTime)
        event.endTimeZone = offsetMillis(record.endZoneOffset, record.endTime)
        event.sourceType = SourceType.HEALTH_CONNECT
        return event
    }

    fun toEvent(record: ExerciseSessionRecord): HealthConnectEvent =
        HealthConnectEvent(
            record.metadata.id,
            HealthConnectEvent.Type.EXERCISE,
            record.startTime,
            record.endTime,
            null,
            null
        )

    /** The value is the volume drunk, in millilitres. */
    fun toEvent(record: HydrationRecord): HealthConnectEvent =
        HealthConnectEvent(
            record.metadata.id,
            HealthConnectEvent.Type.HYDRATION,
            record.startTime,
            record.endTime,
            record.volume.inMilliliters,
            null
        )

    /** A reading at one time, so without an end; the value is in milliseconds. */
    fun toEvent(record: HeartRateVariabilityRmssdRecord): HealthConnectEvent =
        HealthConnectEvent(
            record.metadata.id,
            HealthConnectEvent.Type.HEART_RATE_VARIABILITY,
            record.time,
            null,
            record.heartRateVariabilityMillis,
            null
        )

    /**
     * Sorts the sessions by start and joins each one that starts at most [SLEEP_SESSION_MAX_GAP]
     * after the end of the one before (or overlaps it) into that one.
     */
    fun mergeCloseSleepSessions(sessions: List<SleepSessionRecord>): List<SleepSessionRecord> {
        val merged = mutableListOf<SleepSessionRecord>()
        for (session in sessions.sortedBy { it.startTime }) {
            val last = merged.lastOrNull()
            if (last != null && !session.startTime.isAfter(last.endTime.plus(SLEEP_SESSION_MAX_GAP))) {
                merged[merged.size - 1] = if (session.endTime.isAfter(last.endTime)) {
                    SleepSessionRecord(last.startTime, last.startZoneOffset, session.endTime, session.endZoneOffset, last.metadata)
                } else {
                    last
                }
            } else {
                merged.add(session)
            }
        }
        return merged
    }

    /**
     * Sorts the periods by start and joins each one that starts at most
     * [MENSTRUATION_PERIOD_MAX_GAP] after the end of the one before (next days) into that one.
     */
    fun mergeConsecutiveMenstruationPeriods(periods: List<MenstruationPeriodRecord>): List<MenstruationPeriodRecord> {
        val merged = mutableListOf<MenstruationPeriodRecord>()
        for (period in periods.sortedBy { it.startTime }) {
            val last = merged.lastOrNull()
            if (last != null && !period.startTime.isAfter(last.endTime.plus(MENSTRUATION_PERIOD_MAX_GAP))) {
                merged[merged.size - 1] = if (period.endTime.isAfter(last.endTime)) {
                    MenstruationPeriodRecord(last.startTime, last.startZoneOffset, period.endTime, period.endZoneOffset, last.metadata)
                } else {
                    last
                }
            } else {
                merged.add(period)
            }
        }
        return merged
    }

    /** The record type a read permission is for; throws for any other permission. */
    fun fromPermission(permission: String): HealthConnectRecordType =
        when (permission) {
            HealthPermission.getReadPermission(SleepSessionRecord::class) -> HealthConnectRecordType.SLEEP
            HealthPermission.getReadPermission(MenstruationPeriodRecord::class) -> HealthConnectRecordType.MENSTRUATION
            HealthPermission.getReadPermission(HydrationRecord::class) -> HealthConnectRecordType.HYDRATION
            HealthPermission.getReadPermission(ExerciseSessionRecord::class) -> HealthConnectRecordType.EXERCISE
            HealthPermission.getReadPermission(HeartRateVariabilityRmssdRecord::class) ->
                HealthConnectRecordType.HEART_RATE_VARIABILITY
            else -> throw IllegalArgumentException("Unsupported permission: $permission")
        }

    fun getStringRes(type: HealthConnectRecordType): Int =
        when (type) {
            HealthConnectRecordType.SLEEP -> R.string.health_connect_record_sleep
            HealthConnectRecordType.MENSTRUATION -> R.string.health_connect_record_menstruation
            HealthConnectRecordType.HYDRATION -> R.string.health_connect_record_hydration
            HealthConnectRecordType.EXERCISE -> R.string.health_connect_record_exercise
            HealthConnectRecordType.HEART_RATE_VARIABILITY -> R.string.health_connect_record_heart_rate_variability
        }

    fun getIconRes(type: HealthConnectRecordType): Int =
        when (type) {
            HealthConnectRecordType.SLEEP -> R.drawable.icon_sleep
            HealthConnectRecordType.MENSTRUATION -> R.drawable.period_icon
            HealthConnectRecordType.HYDRATION -> R.drawable.ic_health_connect
            HealthConnectRecordType.EXERCISE -> R.drawable.ic_health_connect
            HealthConnectRecordType.HEART_RATE_VARIABILITY -> R.drawable.insightslicon_heart_grey
        }
}
