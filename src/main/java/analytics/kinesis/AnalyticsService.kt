package analytics.kinesis

/** Sends a JSON record to an analytics stream. */
interface AnalyticsService {
    suspend fun sendRecord(data: String, streamName: String)
}
