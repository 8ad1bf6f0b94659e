/*
 * Pairs a start and end time with a HealthConnectRecordType to describe one recorded interval.
 */
package com.garbenor.migraineapp.view.activity.healthconnect

import java.util.Date
import services.healthconnect.HealthConnectRecordType

data class HealthConnectRecord(
    val startTime: Date,
    val endTime: Date,
    val type: HealthConnectRecordType,
)
