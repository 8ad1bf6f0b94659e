package services.migraine.rest.client.response

import serialization.ServerFieldName

/**
 * Start and end carry separate offsets (timezoneOffset, endTimezoneOffset), so the two may differ.
 * attackTypeFilterName is nullable and is kept apart from noneAttackTypeSelected. pdfUrl, csvUrl
 * and htmlUrl are each nullable on their own.
 */
data class ListingReportResponse(
    @ServerFieldName("id") val id: String,
    @ServerFieldName("startTimeStamp") val startTimeStamp: Long,
    @ServerFieldName("endTimeStamp") val endTimeStamp: Long,
    @ServerFieldName("lang") val lang: String,
    @ServerFieldName("timezoneOffset") val timezoneOffset: Long,
    @ServerFieldName("endTimezoneOffset") val endTimezoneOffset: Long,
    @ServerFieldName("includeNotes") val includeNotes: Boolean,
    @ServerFieldName("includeHealthHistory") val includeHealthHistory: Boolean,
    @ServerFieldName("attackTypeFilterName") val attackTypeFilterName: String?,
    @ServerFieldName("noneAttackTypeSelected") val noneAttackTypeSelected: Boolean,
    @ServerFieldName("pdfUrl") val pdfUrl: String?,
    @ServerFieldName("csvUrl") val csvUrl: String?,
    @ServerFieldName("htmlUrl") val htmlUrl: String?,
    @ServerFieldName("createdAt") val createdAt: String,
    @ServerFieldName("updatedAt") val updatedAt: String,
)
