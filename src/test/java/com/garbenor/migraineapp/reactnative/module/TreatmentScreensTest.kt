/*
 * Opens the treatment screens through the native modules registered on the app's current React
 * context and checks which activities they start. One test creates a medication with a daily
 * reminder at 8:00. It asks the doctor-and-treatment module for the reminders screen, builds that
 * activity from the captured intent and looks for the medication name among its text views. The
 * other test calls openMedicationLogDoseFromReminder twice and reads the launch-options bundle of
 * the medication screen that starts. awaitStarted drains the started-activity queue until an
 * intent matches.
 */
package com.garbenor.migraineapp.reactnative.module

import android.content.Intent
import android.widget.TextView
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.reactnative.navigation.RNNavigationHandler
import com.garbenor.migraineapp.view.activity.MedicationRemindersListActivity
import com.garbenor.migraineapp.view.activity.reactNative.MedicationScreenActivity
import host.AppBackend
import java.util.Date
import java.util.UUID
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
import services.common.SyncState
import services.medication.DailyReminder
import services.medication.MedicationReminder
import services.migraine.Medication

/** The treatment screens the React home opens: the next medication reminders and the log-dose screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TreatmentScreensTest {
    @get:Rule
    val session = AppBackend.Session()

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The context comes from the app's ReactNativeHost, so the modules are the ones the app
     * registered; the !! fails if no React context exists yet.
     */
    private val reactContext: ReactContext
        get() = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!

    /** Waits for the app to start an activity that resolves to [screen]. */
    private fun awaitStarted(screen: Class<*>): Intent? {
        var found: Intent? = null
        AppBackend.await {
            // Each nextStartedActivity call removes one intent and returns null once the queue is
            // empty, which ends the sequence. Intents skipped here are consumed and are not seen
            // by a later wait.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull {
                (it.component?.className ?: app.packageManager.resolveActivity(it, 0)?.activityInfo?.name) == screen.name
            }
            found != null
        }
        return found
    }

    @Test
    fun remindersCardOpensTheIntakesOfTheNextReminder() {
        AppBackend.signUpAndLogIn("reminders-${System.nanoTime()}@example.org", "secret1")
        AppBackend.syncAfterLogin()
        val medication = Medication(UUID.randomUUID().toString(), "Ibuprofen", AppBackend.service.userId).apply {
            syncState = SyncState.NEW
            firstUseDate = Date(System.currentTimeMillis() - 24 * 3_600_000L)
            medicationReminders = listOf(MedicationReminder(DailyReminder(8, 0), 1.0))
        }
        // isValid confirms the service accepted the medication before the reminders screen is
        // asked for.
        assertTrue(AppBackend.service.createReliefMedication(medication).isValid)

        reactContext.getNativeModule(NativeDoctorAndTreatmentHandler::class.java)!!.gotoMedicationRemindersScreen()
        val intent = awaitStarted(MedicationRemindersListActivity::class.java)!!
        val screen = Robolectric.buildActivity(MedicationRemindersListActivity::class.java, intent).setup().get()
        // The collected texts are put into the failure message, so a miss shows what the screen
        // did display.
        val names = AppBackend.views(screen.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }.toList()
        assertTrue(names.toString(), "Ibuprofen" in names)
    }

    @Test
    fun logDoseFromReminderOpensTheMedicationScreenWithTheGroup() {
        val navigation = reactContext.getNativeModule(RNNavigationHandler::class.java)!!
        // The empty group id goes first. The later assertions expect the first medication screen
        // started to carry the second call's values.
        navigation.openMedicationLogDoseFromReminder(WritableNativeMap().apply { putString("groupId", "") })
        navigation.openMedicationLogDoseFromReminder(WritableNativeMap().apply {
            putString("groupId", "group-1")
            putString("scheduledDateTime", "2026-01-02T08:00:00")
        })

        val intent = awaitStarted(MedicationScreenActivity::class.java)!!
        val options = intent.getBundleExtra("LaunchOptionsIntentName")!!
        assertEquals("group-1", options.getString("groupId"))
        assertEquals("2026-01-02T08:00:00", options.getString("scheduledDateTime"))
        // Building the activity from the captured intent checks that the screen can be created,
        // started and resumed with these launch options.
        Robolectric.buildActivity(MedicationScreenActivity::class.java, intent).setup()
    }
}
