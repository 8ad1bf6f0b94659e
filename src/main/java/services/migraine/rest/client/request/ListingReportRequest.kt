/*
 * Holds the parameters of a listing report request; Gson writes each field under the name in its
 * SerializedName annotation.
 */
package services.migraine.rest.client.request

import com.google.gson.annotations.SerializedName

/**
 * The start and end timestamps each have their own timezone offset field, and attackTypeFilterName
 * is the only field that may be null.
 */
data class ListingReportRequest(
    @SerializedName("startTimeStamp") val startTimeStamp: Long,
    @SerializedName("endTimeStamp") val endTimeStamp: Long,
    @SerializedName("timezoneOffset") val timezoneOffset: Int,
    @SerializedName("endTimezoneOffset") val endTimezoneOffset: Int,

    @SerializedName("includeNotes") val includeNotes: Boolean,
    @SerializedName("includeHealthHistory") val includeHealthHistory: Boolean,
    @SerializedName("attackTypeFilterName") val attackTypeFilterName: String?,
    @SerializedName("noneAttackTypeSelected") val noneAttackTypeSelected: Boolean,
)
