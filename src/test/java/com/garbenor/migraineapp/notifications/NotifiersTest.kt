package com.garbenor.migraineapp.notifications

import android.content.Context
import com.garbenor.migraineapp.notifications.action.TriggerReminderBroadcastReceiver
import com.garbenor.migraineapp.view.activity.DailyTriggersActivity
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.auth.AuthRootActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import host.Alarms
import host.AppBackend
import java.util.Date
import java.util.UUID
import org.robolectric.shadows.ShadowAlarmManager
import services.common.SyncState
import services.medication.DailyReminder
import services.medication.MedicationReminder
import services.migraine.Medication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The local reminders: each is armed from the program's own path, its alarm posts it, it opens its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NotifiersTest {
    @get:Rule
    val session = AppBackend.Session()

    private val day = 24 * 3_600_000L

    @Test
    fun persistentOngoingMigraineNotificationGoesWhenTheMigraineEnds() {
        AppBackend.signUpAndLogIn("ongoing-${System.nanoTime()}@example.org", "secret1")
        RuntimeEnvironment.getApplication().getSharedPreferences("migraine.pref", Context.MODE_PRIVATE).edit()
            .putString("ONGOING_NOTIFICATION_STATE", OnGoingAttackNotificationState.PERSISTENTLY.name).commit()
        val service = AppBackend.service
        val now = System.currentTimeMillis()
        val ongoing = AppBackend.migraine(now - 3_600_000L, now).apply { endTime = null }
        val recorded = service.recordMigraineEvent(ongoing).entity
        val id = recorded.clientId.hashCode()
        assertNotNull(Alarms.awaitNotification(id))

        recorded.endTime = Date()
        service.recordMigraineEvent(recorded)
        assertTrue(AppBackend.await { Alarms.notification(id) == null })
    }

    @Test
    fun dailyTriggerReminderOpensDailyTriggers() {
        SettingsRepositoryFactory.instance.edit().putBoolean("trigger.reminder.enabled_pref", true).commit()
        // The login arms the reminder of the setting.
        AppBackend.signUpAndLogIn("triggers-${System.nanoTime()}@example.org", "secret1")
        assertTrue(AppBackend.await { Alarms.alarmFor(TriggerReminderBroadcastReceiver::class.java) != null })
        Alarms.fire(TriggerReminderBroadcastReceiver::class.java)

        val notification = Alarms.awaitNotification(2000001)
        assertNotNull(notification)
        assertEquals(DailyTriggersActivity::class.java.name, Alarms.target(notification!!.contentIntent))
    }
}
