/*
 * Carries one listing report record decoded by Gson, with its start and end timestamps each paired
 * with a timezone offset, plus optional pdf, csv and html links.
 */
package services.migraine.rest.client.response

import com.google.gson.annotations.SerializedName

/**
 * The nullable fields are attackTypeFilterName and the three URL fields. noneAttackTypeSelected is
 * a separate non-null flag kept alongside the optional filter name.
 */
data class ListingReportResponse(
    @SerializedName("id") val id: String,
    @SerializedName("startTimeStamp") val startTimeStamp: Long,
    @SerializedName("endTimeStamp") val endTimeStamp: Long,
    @SerializedName("lang") val lang: String,
    @SerializedName("timezoneOffset") val timezoneOffset: Long,
    @SerializedName("endTimezoneOffset") val endTimezoneOffset: Long,
    @SerializedName("includeNotes") val includeNotes: Boolean,
    @SerializedName("includeHealthHistory") val includeHealthHistory: Boolean,
    @SerializedName("attackTypeFilterName") val attackTypeFilterName: String?,
    @SerializedName("noneAttackTypeSelected") val noneAttackTypeSelected: Boolean,
    @SerializedName("pdfUrl") val pdfUrl: String?,
    @SerializedName("csvUrl") val csvUrl: String?,
    @SerializedName("htmlUrl") val htmlUrl: String?,
    @SerializedName("createdAt") val createdAt: String,
    @SerializedName("updatedAt") val updatedAt: String,
)
