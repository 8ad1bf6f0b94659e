package com.garbenor.service.sleep

import android.app.AlarmManager
import android.content.Intent
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import host.Alarms
import host.AppBackend
import java.util.Calendar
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

/**
 * Sleep auto-detection: the main screen starts the detection service and its alarm; a still night
 * ending at the alarm posts the sleep notification that opens the daily record; a clock change
 * arms the schedule again.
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

        // A clock change arms the schedule again.
        val alarms = app.getSystemService(AlarmManager::class.java)
        shadowOf(alarms).scheduledAlarms.mapNotNull { it.operation }.forEach { alarms.cancel(it) }
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        assertTrue(AppBackend.await { Alarms.alarmFor(SleepServiceAlarmReceiver::class.java) != null })
    }
}
