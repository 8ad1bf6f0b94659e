package services.migraine.rest.client.response

import serialization.ServerFieldName

data class ImpactReportResponse(
    @ServerFieldName("id") val id: String,
    @ServerFieldName("startTimeStamp") val startTimeStamp: Long,
    @ServerFieldName("endTimeStamp") val endTimeStamp: Long,
    @ServerFieldName("timezoneOffset") val timezoneOffset: Long,
    @ServerFieldName("clinicPdfFileName") val clinicPdfFileName: String?,
    @ServerFieldName("lang") val lang: String,
    @ServerFieldName("country") val country: String,
    @ServerFieldName("pdfScale") val pdfScale: Int,
    @ServerFieldName("showMidas") val showMidas: Boolean,
    @ServerFieldName("pdfUrl") val pdfUrl: String?,
    @ServerFieldName("htmlUrl") val htmlUrl: String?,
    @ServerFieldName("createdAt") val createdAt: String,
    @ServerFieldName("updatedAt") val updatedAt: String,
)
