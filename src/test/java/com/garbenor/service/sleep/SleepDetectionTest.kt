package com.garbenor.service.sleep

import android.app.AlarmManager
import android.content.Intent
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.Alarms
import app.resources.R
import host.AppBackend
import host.Views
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
import services.sleep.ConfirmationType

/**
 * Sleep auto-detection: the main screen starts the detection service and its alarm; a still night
 * ending at the alarm is recorded as a detected sleep, whose notification opens it in the daily
 * record to be confirmed; a clock change arms the schedule again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SleepDetectionTest {
    @get:Rule
    val session = AppBackend.Session()

    private val hour = 3_600_000L

    @Test
    fun mainScreenStartsDetectionWhoseStillNightPostsTheSleepNotification() {
        AppBackend.signUpAndLogIn("sleep-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        val now = System.currentTimeMillis()
        fun hourOf(time: Long) = Calendar.getInstance().apply { timeInMillis = time }.get(Calendar.HOUR_OF_DAY)
        // Automatic detection on this device (the default habit), sleeping from ten to two hours ago.
        val habit = AppBackend.service.findSleepHabit().apply {
            sleepHour = hourOf(now - 10 * hour); sleepMinute = 0; awakeHour = hourOf(now - 2 * hour); awakeMinute = 0
        }
        assertTrue(AppBackend.service.updateSleepHabit(habit).isValid)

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
}
