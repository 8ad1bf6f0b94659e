package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.util.DateTimeUtils
import y6.c_2

/**
 * The annotation strings differ from the property names for the two timestamps ("timeFrom",
 * "timeTo"); keep them as they are when renaming properties.
 */
data class SelectedReportConfig(
    @field:c_2("dateRangeMode")
    val dateRangeMode: Int,
    @field:c_2("timeFrom")
    val timestampFrom: Long,
    @field:c_2("timeTo")
    val timestampTo: Long,
    @field:c_2("attackTypeNameId")
    val attackTypeNameId: String?,
    @field:c_2("includeNotes")
    val includeNotes: Boolean?,
    @field:c_2("includeHealthEvents")
    val includeHeathEvents: Boolean?,
    @field:c_2("includeMidasScore")
    val includeMidasScore: Boolean?
) {
    fun getTimeRangeDays() = DateTimeUtils.daysBetween(timestampFrom, timestampTo)
}
