package services.migraine.rest.client.request

import y6.c_2

/**
 * Start and end each carry their own timezone offset, so the two bounds may differ.
 */
data class ListingReportRequest(
    @c_2("startTimeStamp") val startTimeStamp: Long,
    @c_2("endTimeStamp") val endTimeStamp: Long,
    @c_2("timezoneOffset") val timezoneOffset: Int,
    @c_2("endTimezoneOffset") val endTimezoneOffset: Int,

    @c_2("includeNotes") val includeNotes: Boolean,
    @c_2("includeHealthHistory") val includeHealthHistory: Boolean,
    @c_2("attackTypeFilterName") val attackTypeFilterName: String?,
    @c_2("noneAttackTypeSelected") val noneAttackTypeSelected: Boolean,
)
