/*
 * Holds an impact report's time range, locale, PDF options and file URLs as one read-only value
 * record.
 */
package report

/**
 * Only clinicPdfFileName, pdfUrl and htmlUrl may be null.
 */
data class ImpactReport(
    val id: String,
    val startTimeStamp: Long,
    val endTimeStamp: Long,
    val timezoneOffset: Long,
    val clinicPdfFileName: String?,
    val lang: String,
    val country: String,
    val pdfScale: Int,
    val showMidas: Boolean,
    val pdfUrl: String?,
    val htmlUrl: String?,
    val createdAt: String,
    val updatedAt: String
)
