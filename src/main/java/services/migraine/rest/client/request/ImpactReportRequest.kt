/*
 * Request body for a report covering a time range, with locale and PDF options.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

/**
 * Start and end each have their own timezone offset; only the clinic PDF file name may be null.
 */
data class ImpactReportRequest(
    @SerializedName("startTimeStamp") val startTimeStamp: Long,
    @SerializedName("endTimeStamp") val endTimeStamp: Long,
    @SerializedName("timezoneOffset") val timezoneOffset: Int,
    @SerializedName("endTimezoneOffset") val endTimezoneOffset: Int,
    @SerializedName("clinicPdfFileName") val clinicPdfFileName: String?,
    @SerializedName("lang") val lang: String,
    @SerializedName("country") val country: String,
    @SerializedName("pdfScale") val pdfScale: Int,
    @SerializedName("showMidas") val showMidas: Boolean,
)
