package com.garbenor.migraineapp.notifications

import com.garbenor.android.common.Messages
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.service.sync.SyncManager
import host.Alarms
import host.AppBackend
import java.time.Instant
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.koin.java.KoinJavaComponent
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient
import services.migraine.rest.client.request.ReportSharingRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Doctor appointment and visit reminders from a stored appointment, in a JVM of their own, apart
 * from the other reminders' tests and the syncs they leave running.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DoctorRemindersTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun storedAppointmentArmsTheAppointmentAndVisitRemindersThatOpenTheirScreens() {
        val userId = AppBackend.signUpAndLogIn("appointment-${System.nanoTime()}@example.org", "secret1")
        // An appointment shared from another device, three days ahead; the sync stores it and arms both reminders.
        val server = KoinJavaComponent.get<MigraineBuddyClient>(MigraineBuddyClient::class.java)
        val at = Instant.now().plusSeconds(3 * 24 * 3_600L).toString()
        runBlocking {
            server.createDoctorShareRequest(ReportSharingRequest(userId, Messages.getString("MigraineService.appId"),
                TimeZone.getDefault().id, "en", "", "NY", "Dana Whitfield", "dana.whitfield@example.org",
                "Hudson Headache Clinic", "New York", at, "America/New_York", "", "", "", null, null))
        }
        // a sync that began before the appointment was made doesn't bring it: another is asked for once one ends
        assertTrue(AppBackend.await(60_000L) {
            (Alarms.alarmFor(DoctorAppointmentReminderNotifierImpl::class.java) != null &&
                Alarms.alarmFor(DoctorVisitNotifierImpl::class.java) != null) || run { SyncManager.instance.requestSync(); false }
        })

        // The day before: the appointment reminder opens the report sharing screen.
        val reminder = Alarms.fire(DoctorAppointmentReminderNotifierImpl::class.java)
        val appointment = Date(shadowOf(reminder).savedIntent.getLongExtra("doctor_appointment_date", 0L))
        assertEquals(Instant.parse(at).toEpochMilli(), appointment.time)
        val notification = Alarms.awaitNotification(appointment.hashCode())
        assertNotNull(notification)
        assertEquals(ReportSharingActivity::class.java.name, Alarms.target(notification!!.contentIntent))

        // Two hours before: the visit reminder opens the main screen.
        Alarms.fire(DoctorVisitNotifierImpl::class.java)
        val visit = Alarms.awaitNotification(11111)
        assertNotNull(visit)
        assertEquals(MainScreenActivity::class.java.name, Alarms.target(visit!!.contentIntent))
    }
}
