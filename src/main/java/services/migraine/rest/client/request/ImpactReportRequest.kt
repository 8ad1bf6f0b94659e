package services.migraine.rest.client.request

import y6.c_2

/**
 * Start and end carry separate timezone offsets; clinicPdfFileName is the only nullable field.
 */
data class ImpactReportRequest(
    @c_2("startTimeStamp") val startTimeStamp: Long,
    @c_2("endTimeStamp") val endTimeStamp: Long,
    @c_2("timezoneOffset") val timezoneOffset: Int,
    @c_2("endTimezoneOffset") val endTimezoneOffset: Int,
    @c_2("clinicPdfFileName") val clinicPdfFileName: String?,
    @c_2("lang") val lang: String,
    @c_2("country") val country: String,
    @c_2("pdfScale") val pdfScale: Int,
    @c_2("showMidas") val showMidas: Boolean,
)
