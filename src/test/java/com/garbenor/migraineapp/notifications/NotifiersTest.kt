/*
 * Six tests of the local reminders. They cover the migraine-free-weeks notification and its
 * answer, the persistent ongoing-migraine notification, and a medication reminder that is armed
 * again after the exact-alarm permission changes. They also cover the daily trigger reminder and
 * its screen, and the daily triggers help wizard across recreation. Each test signs up a fresh
 * user, arms alarms through the program's services, and uses the Alarms helpers to find, fire and
 * read alarms and notifications, awaiting asynchronous steps. Some notification ids are hash codes
 * of a client id or a time.
 */
package com.garbenor.migraineapp.notifications

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.notifications.action.TriggerReminderBroadcastReceiver
import com.garbenor.migraineapp.view.activity.DailyTriggersActivity
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.sync.SyncManager
import host.Alarms
import host.AppBackend
import host.Views
import java.util.Date
import java.util.UUID
import org.robolectric.shadows.ShadowAlarmManager
import services.common.SyncState
import services.medication.DailyReminder
import services.medication.MedicationReminder
import services.migraine.Medication
import services.migraine.PainTrigger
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

    /**
     * One day in milliseconds: 24 × 3_600_000 = 86_400_000.
     */
    private val day = 24 * 3_600_000L

    @Test
    fun migraineFreeWeeksPostNotification101WhoseAnswerOpensTheMainScreenDialog() {
        AppBackend.signUpAndLogIn("free-${System.nanoTime()}@example.org", "secret1")
        val now = System.currentTimeMillis()
        // A 59-minute migraine that ended 14 days and one minute ago, so the last two weeks hold
        // none.
        AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - 14 * day - 3_600_000L, now - 14 * day - 60_000L))
        // MainApplication armed the daily alarm at start.
        Alarms.fire(MigraineFreePeriodNotifier::class.java)

        // 101 is the id the migraine-free notification is expected under.
        val notification = Alarms.awaitNotification(101)
        assertNotNull(notification)
        // The action at index 1 is taken as the negative answer; its saved intent is what starts
        // the launcher.
        val no = notification!!.actions[1].actionIntent
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(no).savedIntent).setup().get()
        // The launcher forwards the answer's extras to the main screen, whose dialog asks them.
        var main: android.content.Intent? = null
        assertTrue(AppBackend.await {
            // Keeps an intent found on an earlier attempt when a later one drains nothing
            // matching, so a match is not lost between retries.
            main = generateSequence { shadowOf(launcher).nextStartedActivity }
                .firstOrNull { it.component?.className == MainScreenActivity::class.java.name } ?: main
            main != null
        })
        // The extra from the answer must reach the main screen unchanged, naming the preference
        // key that turns these notifications off.
        assertEquals("disable_migraine_free_notifications", main!!.getStringExtra("notification_disable_pref"))
    }

    @Test
    fun persistentOngoingMigraineNotificationGoesWhenTheMigraineEnds() {
        AppBackend.signUpAndLogIn("ongoing-${System.nanoTime()}@example.org", "secret1")
        // Sets the ongoing-notification mode to persistent before any migraine is recorded, so
        // recording one is expected to post the notification.
        RuntimeEnvironment.getApplication().getSharedPreferences("migraine.pref", Context.MODE_PRIVATE).edit()
            .putString("ONGOING_NOTIFICATION_STATE", OnGoingAttackNotificationState.PERSISTENTLY.name).commit()
        val service = AppBackend.service
        val now = System.currentTimeMillis()
        // Built with an end of now, then the end is cleared to mark it ongoing.
        val ongoing = AppBackend.migraine(now - 3_600_000L, now).apply { endTime = null }
        val recorded = service.recordMigraineEvent(ongoing).entity
        // The notification is found by the hash code of the client id on the entity the service
        // returned.
        val id = recorded.clientId.hashCode()
        assertNotNull(Alarms.awaitNotification(id))

        // Ending that same entity and recording it again must withdraw the notification.
        recorded.endTime = Date()
        service.recordMigraineEvent(recorded)
        assertTrue(AppBackend.await { Alarms.notification(id) == null })
    }

    @Test
    fun medicationWithReminderArmsTheAlarmThatPostsTheReminder() {
        AppBackend.signUpAndLogIn("medication-${System.nanoTime()}@example.org", "secret1")
        AppBackend.syncAfterLogin()
        // The user allows exact alarms (reminders) in the system settings.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val medication = Medication(UUID.randomUUID().toString(), "Ibuprofen", AppBackend.service.userId).apply {
            syncState = SyncState.NEW
            // First used yesterday, with one daily reminder at 8:00, so there is a reminder time
            // for the alarm.
            firstUseDate = Date(System.currentTimeMillis() - day)
            medicationReminders = listOf(MedicationReminder(DailyReminder(8, 0), 1.0))
        }
        assertTrue(AppBackend.service.createReliefMedication(medication).isValid)
        assertTrue(AppBackend.await { Alarms.alarmFor(MedicationReminderNotifierImpl::class.java) != null })
        // The permission taken back drops the alarm; given again, its broadcast arms the reminder again.
        val app = RuntimeEnvironment.getApplication()
        // Cancelling the pending intent stands for the system dropping the alarm when the
        // permission is taken back.
        app.getSystemService(AlarmManager::class.java).cancel(Alarms.alarmFor(MedicationReminderNotifierImpl::class.java)!!)
        // setPackage makes the broadcast explicit to the app, so the app's own receiver gets it.
        app.sendBroadcast(Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED).setPackage(app.packageName))
        assertTrue(AppBackend.await { Alarms.alarmFor(MedicationReminderNotifierImpl::class.java) != null })

        // The saved intent of the fired pending intent carries the reminder time; that time's hash
        // code is the notification id.
        val alarm = Alarms.fire(MedicationReminderNotifierImpl::class.java)
        val at = shadowOf(alarm).savedIntent.getLongExtra("medication_reminder_time", 0L)
        assertNotNull(Alarms.awaitNotification(at.hashCode()))
    }

    @Test
    fun dailyTriggerReminderOpensDailyTriggersWhichSavesTheChosenTrigger() {
        // The reminder is enabled before login because the login is what arms it.
        SettingsRepositoryFactory.instance.edit().putBoolean("trigger.reminder.enabled_pref", true).commit()
        // The login arms the reminder of the setting.
        AppBackend.signUpAndLogIn("triggers-${System.nanoTime()}@example.org", "secret1")
        AppBackend.syncAfterLogin()
        // The stored name is kept in order to find the trigger's row by content description.
        val wine = AppBackend.service.createTrigger(PainTrigger<Nothing>("Red wine")).entity.name
        assertTrue(AppBackend.await { Alarms.alarmFor(TriggerReminderBroadcastReceiver::class.java) != null })
        Alarms.fire(TriggerReminderBroadcastReceiver::class.java)

        val notification = Alarms.awaitNotification(2000001)
        assertNotNull(notification)
        assertEquals(DailyTriggersActivity::class.java.name, Alarms.target(notification!!.contentIntent))

        // A content intent can hold several intents; the last one is the screen that opens on top.
        val screen = Robolectric.buildActivity(DailyTriggersActivity::class.java,
            shadowOf(notification.contentIntent).savedIntents.last()).setup().get()
        var item: View? = null
        assertTrue(AppBackend.await {
            // Rows are matched by a content description equal to the trigger name.
            item = AppBackend.views(screen.window.decorView).firstOrNull { it.contentDescription == wine }
            item != null
        })
        // the title names the day shown, with nothing left of a placeholder
        assertTrue(Regex("Daily triggers +\\(\\d\\d-\\d\\d-\\d{4}\\)").matches(screen.findViewById<TextView>(R.id.toolbar_title).text))
        // Choosing the trigger and then the save button must store it and close the screen.
        Views.tap(item!!)
        Views.tap(screen.findViewById(R.id.button_subscribe))
        assertTrue(AppBackend.await { screen.isFinishing })
        val now = System.currentTimeMillis()
        // Two days either side of now catch the saved trigger whatever time of day it was stored
        // under; it must be the only one.
        val saved = AppBackend.service.findDailyTriggers(Date(now - 2 * day), Date(now + 2 * day))
        assertEquals(listOf(wine), saved.map { it.name })
    }

    /**
     * The help wizard of a first visit, recreated with its daily triggers screen, still takes a day
     * tapped on its strip: it closes and the screen shows that day.
     */
    @Test
    fun dailyTriggersWizardRecreatedWithItsScreenPassesTheTappedDayToTheScreen() {
        AppBackend.signUpAndLogIn("wizard-${System.nanoTime()}@example.org", "secret1")
        AppBackend.syncAfterLogin()
        // createStartIntent builds the screen's intent, so the screen starts as it does on a first
        // visit.
        val controller = Robolectric.buildActivity(DailyTriggersActivity::class.java,
            DailyTriggersActivity.createStartIntent(RuntimeEnvironment.getApplication())).setup()
        // The group captures the first two-digit field of the title's date, for comparison with
        // the tapped day.
        val titled = Regex("Daily triggers +\\((\\d\\d)-\\d\\d-\\d{4}\\)")
        fun title() = controller.get().findViewById<TextView>(R.id.toolbar_title).text.toString()
        // Found by its tag, so it is null once the wizard is dismissed.
        fun wizard() = controller.get().supportFragmentManager.findFragmentByTag("help") as DialogFragment?
        fun strip() = wizard()!!.requireView().findViewById<RecyclerView>(R.id.week_days_list)
        // A first visit opens the wizard over the screen, which shows today.
        assertTrue(Views.await { wizard()?.dialog?.isShowing == true && titled.matches(title()) })

        // After recreation the wizard must be showing again and the title must still hold a date.
        controller.recreate()
        assertTrue(Views.await { wizard()?.dialog?.isShowing == true && titled.matches(title()) })
        // The strip runs back from tomorrow; yesterday, its third day, is brought in as a user's swipe does.
        strip().scrollToPosition(2)
        // Scrolling lays the row out on a later frame, so the test waits until position 2 has a
        // view holder.
        assertTrue(Views.await { strip().findViewHolderForAdapterPosition(2) != null })
        val yesterday = strip().findViewHolderForAdapterPosition(2)!!.itemView
        // The day text of the tapped row is kept to compare with the title once the wizard closes.
        val dayOfMonth = yesterday.findViewById<TextView>(R.id.dayText).text.toString()
        Views.tap(yesterday)

        // The tap must dismiss the wizard and put that day into the title's first date group.
        assertTrue(Views.await { wizard() == null })
        assertEquals(dayOfMonth, titled.matchEntire(title())!!.groupValues[1])
    }
}
