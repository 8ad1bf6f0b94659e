/*
 * Gson-mapped description of a chosen report: the range mode, start and end timestamps, attack
 * type and optional inclusion flags. SerializedName fixes the JSON keys, so timestampFrom reads
 * and writes "timeFrom".
 */
package com.garbenor.migraineapp.view.activity.garvodor

import com.garbenor.migraineapp.util.DateTimeUtils
import com.google.gson.annotations.SerializedName

data class SelectedReportConfig(
    @field:SerializedName("dateRangeMode")
    val dateRangeMode: Int,
    @field:SerializedName("timeFrom")
    val timestampFrom: Long,
    @field:SerializedName("timeTo")
    val timestampTo: Long,
    @field:SerializedName("attackTypeNameId")
    val attackTypeNameId: String?,
    @field:SerializedName("includeNotes")
    val includeNotes: Boolean?,
    @field:SerializedName("includeHealthEvents")
    val includeHeathEvents: Boolean?,
    @field:SerializedName("includeMidasScore")
    val includeMidasScore: Boolean?
) {
    /**
     * Passes both stored timestamps to DateTimeUtils.daysBetween, from then to.
     */
    fun getTimeRangeDays() = DateTimeUtils.daysBetween(timestampFrom, timestampTo)
}
