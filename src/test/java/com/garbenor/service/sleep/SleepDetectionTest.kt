package com.garbenor.service.sleep

import android.app.AlarmManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.Alarms
import app.resources.R
import host.AppBackend
import host.Views
import java.time.Duration
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSystemClock
import services.sleep.ConfirmationType

/**
 * Sleep auto-detection: the main screen starts the detection service and its alarm; a still night
 * ending at the alarm is recorded as a detected sleep, whose notification opens it in the daily
 * record to be confirmed; a clock change arms the schedule again. Soon after a restart, the phone
 * picked up ends the still interval at the minute it moved in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SleepDetectionTest {
    @get:Rule
    val session = AppBackend.Session()

    private val hour = 3_600_000L

    /**
     * A new user, with automatic detection on this device (the default habit), sleeping from the
     * hour of [from] to that of [to].
     */
    private fun userSleeping(from: Long, to: Long) {
        AppBackend.signUpAndLogIn("sleep-${System.nanoTime()}@example.org", "secret1")
        fun hourOf(time: Long) = Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.HOUR_OF_DAY)
        val habit = AppBackend.service.findSleepHabit().apply {
            sleepHour = hourOf(from); sleepMinute = 0; awakeHour = hourOf(to); awakeMinute = 0
        }
        assertTrue(AppBackend.service.updateSleepHabit(habit).isValid)
    }

    @Test
    fun mainScreenStartsDetectionWhoseStillNightPostsTheSleepNotification() {
        val app = RuntimeEnvironment.getApplication()
        val now = System.currentTimeMillis()
        // Sleeping from ten to two hours ago.
        userSleeping(now - 10 * hour, now - 2 * hour)

        Robolectric.buildActivity(MainScreenActivity::class.java).setup()
        val started = mutableListOf<Intent>()
        assertTrue(AppBackend.await {
            generateSequence { shadowOf(app).nextStartedService }.forEach { started += it }
            started.any { it.component?.className == SleepDetectionSensorsService::class.java.name } &&
                Alarms.alarmFor(SleepServiceAlarmReceiver::class.java) != null
        })
        val alarm = Alarms.alarmFor(SleepServiceAlarmReceiver::class.java)!!
        assertEquals(app.packageName + ".sleep-service", shadowOf(alarm).savedIntent.action)

        // The phone has lain still for nine hours, as the service's sensor recorded; the alarm ends the night.
        KoinJavaComponent.get<SleepDetectionPreferences>(SleepDetectionPreferences::class.java).setNoMoveStartTime(now - 9 * hour)
        Alarms.fire(SleepServiceAlarmReceiver::class.java)
        val notification = Alarms.awaitNotification(1_000_001)
        assertNotNull(notification)
        assertEquals(DailyRecordActivity::class.java.name, Alarms.target(notification!!.contentIntent))
        // The night is recorded as a detected sleep for the user to confirm; the notification opens it.
        val sleep = AppBackend.service.findSleepInPeriod(Date(now - 12 * hour), Date()).single()
        assertTrue(sleep.isAutoDetected == true && !sleep.isConfirmed && sleep.confirmationType == ConfirmationType.NOTIFICATION)
        val open = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(sleep.clientId, open.getStringExtra("SLEEP_EVENT"))
        val record = Robolectric.buildActivity(DailyRecordActivity::class.java, open).setup().get()
        assertTrue(AppBackend.await { Alarms.notification(1_000_001) == null })
        Views.tap(record.findViewById(R.id.saveButton))
        assertTrue(AppBackend.await { record.isFinishing })
        assertTrue(AppBackend.service.findSleepInPeriod(Date(now - 12 * hour), Date()).single().isConfirmed)

        // A clock change arms the schedule again.
        val alarms = app.getSystemService(AlarmManager::class.java)
        shadowOf(alarms).scheduledAlarms.mapNotNull { it.operation }.forEach { alarms.cancel(it) }
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        assertTrue(AppBackend.await { Alarms.alarmFor(SleepServiceAlarmReceiver::class.java) != null })
    }

    @Test
    fun pickingThePhoneUpSoonAfterARestartEndsTheStillIntervalNow() {
        val app = RuntimeEnvironment.getApplication()
        val before = System.currentTimeMillis()
        // Sleeping hours now (since the last hour, till three hours on), on a phone with an
        // accelerometer that restarted moments ago (Robolectric's boot clock reads a fraction of a second).
        userSleeping(before - hour, before + 3 * hour)
        val sensors = app.getSystemService(SensorManager::class.java)
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        shadowOf(sensors).addSensor(accelerometer)

        // The app is open and its detection service runs (Robolectric only records a started service).
        Robolectric.buildActivity(MainScreenActivity::class.java).setup()
        Robolectric.buildService(SleepDetectionSensorsService::class.java, Intent(app, SleepDetectionSensorsService::class.java))
            .create().startCommand(0, 1)
        // The clock is set after the restart: tracking is armed again (the main screen checks at most
        // once a minute) and, in sleeping hours, the service listens to the accelerometer.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        assertTrue(AppBackend.await { shadowOf(sensors).listeners.isNotEmpty() })

        // Half a minute on the phone is picked up; a minute later it reports again. Android stamps
        // each event with the boot clock's nanoseconds.
        fun reading(z: Float) = shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0f, 0f, z))
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
        )
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30))
        reading(9.81f)
        reading(12f)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60))
        reading(9.81f)

        // The minute the phone moved in began during this case, not days ahead: the still interval
        // restarts at its end.
        val noMoveStart = KoinJavaComponent.get<SleepDetectionPreferences>(SleepDetectionPreferences::class.java)
            .getNoMoveStartTime(0)
        assertTrue("no-move start $noMoveStart", noMoveStart - 60_000 in before..System.currentTimeMillis())
    }
}
