package com.garbenor.migraineapp.notifications

import android.app.AlarmManager
import android.app.NotificationManager
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import host.AppBackend
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Pressure alert: the alert set as PressureAlertDialog sets it arms an alarm at its time; the
 * alarm posts notification 3000001 and arms the alert again; its tap opens the main screen, which
 * is to scroll to the pressure card and clears the notification.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PressureAlertTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun alarmPostsTheNotificationWhoseTapOpensThePressureCard() {
        AppBackend.signUpAndLogIn("alert-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The user sets the alert for 15:00 in the morning and for 09:00 from noon on, whose next
        // time is tomorrow: hours well away from now, from midnight and from any DST change.
        val alertAt = Calendar.getInstance().apply {
            val morning = get(Calendar.HOUR_OF_DAY) < 12
            if (!morning) add(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, if (morning) 15 else 9)
            set(Calendar.MINUTE, 0)
        }
        MigraineServiceFactory.migraineService.updatePressureAlert(
            PressureAlert(alertAt.get(Calendar.HOUR_OF_DAY), alertAt.get(Calendar.MINUTE), true))

        val alarm = alarms.scheduledAlarms.single { alarm ->
            alarm.operation?.let { shadowOf(it).savedIntent.component?.className } == PressureAlertNotifierImpl::class.java.name
        }
        assertEquals(alertAt.timeInMillis / 60_000, alarm.triggerAtTime / 60_000)
        // the alarm goes off (a fired alarm is no longer scheduled)
        app.getSystemService(AlarmManager::class.java).cancel(alarm.operation!!)
        alarm.operation!!.send()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertTrue(AppBackend.await { notifications.getNotification(PressureAlertNotifierImpl.ALERT_ID) != null })
        // and the alert is armed again
        assertTrue(AppBackend.await {
            alarms.scheduledAlarms.any { alarm ->
                alarm.operation?.let { shadowOf(it).savedIntent.component?.className } == PressureAlertNotifierImpl::class.java.name
            }
        })

        val tap = shadowOf(notifications.getNotification(PressureAlertNotifierImpl.ALERT_ID).contentIntent).savedIntent
        assertEquals(MainScreenActivity::class.java.name, tap.component?.className)
        Robolectric.buildActivity(MainScreenActivity::class.java, tap).setup()
        assertTrue(AppBackend.await { SettingsRepositoryFactory.instance.getBoolean("PREF_NEED_SCROLL_TO_PRESSURE_CARD", false) })
        assertEquals(null, notifications.getNotification(PressureAlertNotifierImpl.ALERT_ID))
    }
}
