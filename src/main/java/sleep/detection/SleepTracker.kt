package sleep.detection

import androidx.work.Data

import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.controller.SleepNotificationWorker
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.sleep.SleepDetectionPreferences

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID

import kotlin.math.max
import kotlin.math.min

import services.migraine.reports.TimeSlot
import services.sensorstracking.Aggregated3DSensorData
import services.sensorstracking.AggregatedSensorData
import services.sensorstracking.SensorData
import services.sensorstracking.SensorType
import services.sleep.ConfirmationType
import services.sleep.SleepEvent
import services.sleep.SleepHabit

import app.sensing.TrackableSensor
import app.sleep2.SleepScheduleCalculator

import app.tracking.SensorListener

import di.DependencyInjection

class SleepTracker constructor(private var sleepHabit: SleepHabit) : SensorListener {
    private val sleepService: SleepDetectionPreferences by DependencyInjection.inject(SleepDetectionPreferences::class.java)

    /**
     * Returns true when the device moved noticeably or the expected wake-up time is less than a minute away.
     */
    private fun isMotionDetected(data: Aggregated3DSensorData): Boolean {
        // A varMag above 0.02 counts as motion. So does any sample later than one minute before
        // the next wake-up, which closes the current interval: with wake-up at 07:00, every sample
        // after 06:59 counts.
        return data.varMag > 0.02 || System.currentTimeMillis() > with(SleepScheduleCalculator) { sleepHabit.getNextAwakeTime() } - 60_000
    }

    /**
     * Synchronized because the stored no-move start is read, adjusted and written back in one
     * pass.
     */
    @Synchronized
    fun onAggregatedSensorData(source: TrackableSensor, data: AggregatedSensorData<*>?) {
        if (source.sensorType == SensorType.AGGREGATED_ACCELERATION_WITH_GRAVITY) {
            // Data of any other class, or null, throws here.
            val accData = data as Aggregated3DSensorData
            val dataTime = data.timestamp.toLong()
            // Get the last no move time
            val noMoveLastTime = sleepService.getNoMoveStartTime(dataTime)
            val now = System.currentTimeMillis()
            // Clamps a stored start that lies in the future to now.
            val nextTime = min(now, noMoveLastTime)
            val lastSleepTime = with(SleepScheduleCalculator) { sleepHabit.getLastSleepTime() }
            // The interval never starts before the last scheduled sleep time: a stored 22:00 with
            // sleep at 23:00 gives 23:00, while a stored 23:30 stays 23:30.
            val sleepStartTime = if (lastSleepTime > nextTime) {
                max(nextTime, lastSleepTime)
            } else {
                nextTime
            }
            var noMoveStartTime = sleepStartTime
            val isMotionDetected = isMotionDetected(accData)
            if (isMotionDetected) {
                // Motion ends the still interval at this sample's timestamp, and the next one
                // starts from the sample's end time. Without motion the start is kept for the next
                // sample.
                validateAndRecordSleep(sleepHabit, sleepStartTime, data.timestamp.toLong())
                noMoveStartTime = data.endTime.toLong()
            }
            sleepService.setNoMoveStartTime(noMoveStartTime)
        }
    }

    override fun onData(source: TrackableSensor, data: SensorData) {
        onAggregatedSensorData(source, data as AggregatedSensorData<*>)
    }

    override fun onStarted(source: TrackableSensor) {}

    override fun onStopped(source: TrackableSensor) {}

    fun scheduleNextCheck(sleepHabit: SleepHabit) {
        val noMoveLastTime = sleepService.getNoMoveStartTime(0)
        // Choose the bigger one and store the last noMove time
        val calendar = Calendar.getInstance()
        // Inside the sleep window the stored start is raised to at least the last sleep time;
        // outside it the stored value is written back unchanged.
        val isSleepTime = SleepScheduleCalculator.isSleepTime(sleepHabit, calendar, true)
        val lastTime = if (isSleepTime) {
            max(with(SleepScheduleCalculator) { sleepHabit.getLastSleepTime() }, noMoveLastTime)
        } else {
            noMoveLastTime
        }
        sleepService.setNoMoveStartTime(lastTime)
    }

    fun updateHabit(sleepHabit: SleepHabit) {
        this.sleepHabit = sleepHabit
        scheduleNextCheck(sleepHabit)
    }

    companion object {
        private val TAG: String = SleepTracker::class.java.name

        /**
         * Enqueues the sleep notification worker for the detected sleep interval, recorded as the
         * sleep event [sleepEventId].
         */
        private fun showSleepNotification(startTimeMillis: Long, endTimeMillis: Long, sleepEventId: String) {
            val inputData = Data.Builder()
                .putBoolean("BUNDLE_NEW_SLEEP_DETECTION", true)
                .putLong("BUNDLE_SLEEP_START_TIME", startTimeMillis)
                .putLong("BUNDLE_SLEEP_END_TIME", endTimeMillis)
                .putString("BUNDLE_SLEEP_EVENT_ID", sleepEventId)
                .build()
            SleepNotificationWorker.enqueue(MainApplication.appContext(), inputData)
        }

        /**
         * Determine if the sleep detection is valid based on the given start and end sleep timestamps.
         *
         * 1. Automatic sleep detection is enabled and the device ID matches
         * 2. The duration is between 2 and 16 hours
         * 3. The detected interval overlaps the sleep and wake times of the previous, current or next day
         */
        @JvmStatic
        fun isValidSleepDetection(sleepHabit: SleepHabit, startSleep: Date, endSleep: Date): Boolean {
            if (!sleepHabit.isAutomaticSleepDetection) return false
            val deviceIdDetected = DeviceInfo.getDeviceInfoFetcher(MainApplication.instance).deviceId
            if (deviceIdDetected != sleepHabit.deviceId) return false
            // Inclusive range of 2 to 16 hours in milliseconds.
            val durationRangeCheck = endSleep.time - startSleep.time in 7_200_000L..57_600_000L
            if (!durationRangeCheck) return false
            val sleepTime = sleepHabit.sleepTimeCalendar
            val awakeTime = sleepHabit.awakeTimeCalendar
            var overlappedAny = TimeSlot.dateRangesAreOverlaping(startSleep, endSleep, sleepTime.time, awakeTime.time)
            //check for next date
            sleepTime.add(Calendar.DAY_OF_MONTH, +1)
            awakeTime.add(Calendar.DAY_OF_MONTH, +1)
            overlappedAny = overlappedAny or TimeSlot.dateRangesAreOverlaping(startSleep, endSleep, sleepTime.time, awakeTime.time)
            //check for previous date
            sleepTime.add(Calendar.DAY_OF_MONTH, -2)
            awakeTime.add(Calendar.DAY_OF_MONTH, -2)
            overlappedAny = overlappedAny or TimeSlot.dateRangesAreOverlaping(startSleep, endSleep, sleepTime.time, awakeTime.time)
            return overlappedAny
        }

        @JvmStatic
        fun validateAndRecordSleep(sleepHabit: SleepHabit, startTime: Long, endTime: Long) {
            // An interval that passes every check is recorded as an unconfirmed, auto-detected sleep,
            // which the notification asks the user to confirm; a rejected interval is dropped without
            // a record.
            if (isValidSleepDetection(sleepHabit, Date(startTime), Date(endTime))) {
                val zone = TimeZone.getDefault()
                val sleep = SleepEvent(UUID.randomUUID().toString(), ConfirmationType.NOTIFICATION, false, true, false, null, null,
                    Date(startTime), zone.getOffset(startTime), Date(endTime), zone.getOffset(endTime), null, null, null)
                sleep.lastModifiedTime = Date()
                val recorded = MigraineServiceFactory.migraineService.recordSleepEvent(sleep)
                if (recorded.isValid) {
                    showSleepNotification(startTime, endTime, recorded.entity.clientId)
                }
            }
        }
    }
}
