package analytics

import java.util.Date

/** What analytics is told of a migraine: its times and client id. */
data class AnalyticsMigraineEvent(
    val startTime: Date?,
    val endTime: Date?,
    val clientId: String?
)
