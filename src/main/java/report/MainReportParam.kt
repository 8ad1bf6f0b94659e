/*
 * Bundles eight non-null values, all strings except shareHealthEvents, as one read-only record.
 */
package report

data class MainReportParam(
    val state: String,
    val name: String,
    val clinic: String,
    val email: String,
    val note: String,
    val shareHealthEvents: Boolean,
    val doctorId: String,
    val timeZone: String)
