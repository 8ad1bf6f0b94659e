/*
 * Carries one impact report record decoded by Gson, where each property is bound to the JSON key
 * named in its SerializedName annotation.
 */
package services.migraine.rest.client.response

import com.google.gson.annotations.SerializedName

/**
 * Only clinicPdfFileName, pdfUrl and htmlUrl are nullable. Gson fills fields by reflection rather
 * than through this constructor, so Kotlin's null checks do not run on decoded values.
 */
data class ImpactReportResponse(
    @SerializedName("id") val id: String,
    @SerializedName("startTimeStamp") val startTimeStamp: Long,
    @SerializedName("endTimeStamp") val endTimeStamp: Long,
    @SerializedName("timezoneOffset") val timezoneOffset: Long,
    @SerializedName("clinicPdfFileName") val clinicPdfFileName: String?,
    @SerializedName("lang") val lang: String,
    @SerializedName("country") val country: String,
    @SerializedName("pdfScale") val pdfScale: Int,
    @SerializedName("showMidas") val showMidas: Boolean,
    @SerializedName("pdfUrl") val pdfUrl: String?,
    @SerializedName("htmlUrl") val htmlUrl: String?,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String,
)
