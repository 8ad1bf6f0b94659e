/*
 * Exercises NativeDoctorAndTreatmentHandler through the React context of a logged-in app. After a
 * full sync, no treatment reminder is reported. A relief medication with a daily reminder an hour
 * ahead then shows up as the next reminder and in the migration data, and the reminders screen
 * opens. Finally, a report shared through ReportSharingRepository ahead of an appointment becomes
 * the latest doctor share. Each handler result is read with answer and cast to the shape expected.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.garbenor.migraineapp.view.activity.MedicationRemindersListActivity
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.sync.SyncManager
import host.AppBackend
import host.JsCall.answer
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import report.MainReportParam
import services.common.MedicationForm
import services.medication.DailyReminder
import services.medication.MedicationReminder
import services.migraine.Medication

/**
 * The home screen's treatment and doctor cards (NativeDoctorAndTreatmentHandler): the next
 * medication reminder, the reminders to migrate, and the next doctor's appointment shared.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DoctorAndTreatmentHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun theNextReminderAndAppointmentAreShownAndTheRemindersScreenOpens() {
        AppBackend.signUpAndLogIn("treatment-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        val react = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        val cards = react.getNativeModule(NativeDoctorAndTreatmentHandler::class.java)!!
        val service = AppBackend.service
        // The first sync after login brings the order of the account's lists.
        var synced = false
        // The callback sets synced, and await polls that flag for up to 60 s before the empty
        // check.
        SyncManager.instance.startSync { synced = true }
        assertTrue(AppBackend.await(60_000L) { synced })
        // Null means no reminder is reported while the account has no medication.
        assertNull(answer { cards.getTreatmentReminder(it) })

        // A daily reminder an hour from now, set as the treatment reminder screen sets it.
        val at = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        val medication = service.createReliefMedication(Medication("Ibuprofen", service.userId).apply {
            strength = 400.0
            unit = "mg"
            form = MedicationForm.ORAL
        }).entity
        medication.firstUseDate = Date(System.currentTimeMillis() - 86_400_000L)
        // A single reminder at the hour and minute one hour from now, with the amount 1.0 that
        // appears as "1x" in the label below.
        medication.medicationReminders = listOf(MedicationReminder(DailyReminder(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), 1.0))
        assertTrue(service.updateMedicationTreatment(medication).isValid)

        // The first element of the array is the next reminder.
        val next = (answer { cards.getTreatmentReminder(it) } as ReadableArray).getMap(0)!!
        // The label joins amount, name, strength, unit and form: 1.0, Ibuprofen, 400.0, mg and
        // ORAL give "1x Ibuprofen 400mg oral".
        assertEquals("1x Ibuprofen 400mg oral", next.getString("medication"))
        // The reminder keeps only hour and minute, so the expected time drops seconds and
        // milliseconds, e.g. 14:37:52.120 becomes 14:37:00.000.
        at.set(Calendar.SECOND, 0)
        at.set(Calendar.MILLISECOND, 0)
        assertEquals(at.timeInMillis.toDouble(), next.getDouble("datetime"), 0.0)
        // The migration entry is keyed by the medication's clientId, and its reminder is typed
        // DAILY.
        val migrated = (answer { cards.getDataForMigration(it) } as ReadableArray).getMap(0)!!
        assertEquals(medication.clientId, migrated.getString("id"))
        assertEquals("DAILY", migrated.getArray("reminders")!!.getMap(0)!!.getString("type"))

        cards.gotoMedicationRemindersScreen()
        // This drains started intents until the reminders list activity appears.
        assertTrue(AppBackend.await {
            generateSequence { shadowOf(app).nextStartedActivity }
                .any { it.component?.className == MedicationRemindersListActivity::class.java.name }
        })

        // A report shared with a doctor ahead of an appointment in three days.
        val appointment = Date(System.currentTimeMillis() + 3 * 86_400_000L)
        // runBlocking waits for shareReport to finish before the handler is asked for the latest
        // share.
        runBlocking {
            KoinJavaComponent.get<ReportSharingRepository>(ReportSharingRepository::class.java).shareReport(
                MainReportParam("NY", "Dana Whitfield", "Hudson Headache Clinic", "dana.whitfield@example.org", "",
                    false, "", TimeZone.getDefault().id), appointment, null, null)
        }
        // The doctor's name is returned as it was given in the shared report.
        val doctor = answer { cards.getLatestDoctorShareRequest(it) } as ReadableMap
        assertEquals("Dana Whitfield", doctor.getString("doctorName"))
        // Up to one second may separate the returned time from the appointment passed in.
        assertEquals(appointment.time.toDouble(), doctor.getDouble("datetime"), 1000.0)
    }
}
