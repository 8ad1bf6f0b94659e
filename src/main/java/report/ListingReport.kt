/*
 * Holds a listing report's time range, language, content switches and export URLs as one value
 * record compared field by field.
 */
package report

/**
 * Keeps endTimezoneOffset beside timezoneOffset; attackTypeFilterName and all three URLs may be
 * null.
 */
data class ListingReport(
    val id: String,
    val startTimeStamp: Long,
    val endTimeStamp: Long,
    val lang: String,
    val timezoneOffset: Long,
    val endTimezoneOffset: Long,
    val includeNotes: Boolean,
    val includeHealthHistory: Boolean,
    val attackTypeFilterName: String?,
    val noneAttackTypeSelected: Boolean,
    val pdfUrl: String?,
    val csvUrl: String?,
    val htmlUrl: String?,
    val createdAt: String,
    val updatedAt: String)
