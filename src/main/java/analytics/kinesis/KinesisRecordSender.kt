/*
 * Implements AnalyticsService by saving each record to a KinesisRecorder under the given stream
 * and then submitting it straight away.
 */
package analytics.kinesis

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder

/**
 * AWS Kinesis adapter for [AnalyticsService]
 */
class KinesisRecordSender(

    private val kinesisRecorder: KinesisRecorder,
) : AnalyticsService {

    override suspend fun sendRecord(data: String, streamName: String) {
        kinesisRecorder.saveRecord(data, streamName)
        // Submits every record the recorder holds, including any saved earlier and not yet sent.
        kinesisRecorder.submitAllRecords()
    }
}
