/*
 * Follows one doctor report share from the form through the server, Room, the sync and the
 * reminder alarm to the Diary calendar. Form fields are found by their position in the layout, and
 * suggestions are read from the FormInputView adapter. After sharing, a second request is created
 * directly on the server and the alarms scheduled so far are cancelled. A full sync must then
 * bring both requests into the repository and schedule an alarm aimed at
 * DoctorAppointmentReminderNotifierImpl. Finally the main screen's calendar is opened on the
 * appointment's month and that day is tapped.
 */
package com.garbenor.migraineapp.view.activity.garvodor

import android.app.AlarmManager
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.calendar2.EventAdapter
import app.dialogs.CalendarFragment
import app.resources.R
import com.garbenor.calendar.GarbenorCalendarFragment
import com.garbenor.migraineapp.notifications.DoctorAppointmentReminderNotifierImpl
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.fragment.main.listing.ListingFragment
import com.garbenor.migraineapp.view.widget.FormInputView
import com.garbenor.service.sync.SyncManager
import host.AppBackend
import host.Views
import java.time.Duration
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowAlertDialog
import services.garvodor.DoctorShareRequest
import services.migraine.rest.client.migrainebuddy.MigraineBuddyClient

/**
 * Doctor report sharing: the form suggests the server's states and the doctors of the picked one;
 * sharing stores the request on the server and in Room; the app's sync brings the server's
 * requests into Room and arms the appointment reminder; the calendar lists the appointment.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ReportSharingActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    /** As AppBackend.await, with the main looper's clock moving on (the form's searches wait 300 ms). */
    private fun await(timeoutMs: Long = 20_000L, done: () -> Boolean): Boolean {
        // Each round moves the looper's clock 100 ms, then sleeps 50 ms of real time so that work
        // on other threads can finish. The final done() after the loop catches a result that
        // arrived during the last sleep.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /**
     * Only Item entries are kept, so other AdapterItem kinds in the adapter are skipped, and
     * indexes refer to this filtered list.
     */
    private fun suggestions(input: AutoCompleteTextView) =
        (input.adapter as FormInputView.ItemAdapter).let { a -> (0 until a.count).map { a.getItem(it) } }
            .filterIsInstance<FormInputView.AdapterItem.Item>()

    @Test
    fun sharedAppointmentIsStoredAndSyncedAppointmentsArmTheReminder() {
        AppBackend.signUpAndLogIn("doctor-${System.nanoTime()}@example.org", "secret1")
        val app = RuntimeEnvironment.getApplication()
        // Three days ahead keeps the appointment in the future and, as the calendar check relies
        // on, inside the six weeks of the month grid on screen.
        val appointment = Date(System.currentTimeMillis() + 3 * 86_400_000L)
        val activity = Robolectric.buildActivity(ReportSharingActivity::class.java,
            ReportSharingActivity.createStartIntent(app, appointment)).setup().get()
        val form = (activity.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)
            .getChildAt(0) as ScrollView).getChildAt(0) as LinearLayout
        // The form's first four children are taken as state, clinic, name and e-mail in that
        // order. Destructuring relies on that order.
        val (state, clinic, name, email) = (0..3).map { form.getChildAt(it) as AutoCompleteTextView }

        // typed text is matched once the areas have loaded: typing goes on until it is
        assertTrue("the server's states", (1..10).any { attempt ->
            state.setText(if (attempt % 2 == 0) "New" else "New ")
            // Alternating between "New" and "New " makes each attempt a real text change. There
            // are up to ten attempts, each waiting at most two seconds.
            await(2_000L) { suggestions(state).any { it.text.startsWith("New York") } }
        })
        // The index counts Item entries only and is passed as the click position, after the input
        // is set to the full state name.
        val newYork = suggestions(state).indexOfFirst { it.text.startsWith("New York") }
        state.setText("New York")
        // Calling the item-click listener directly picks the state without a dropdown on screen.
        // After that, typing "Dana" must bring up a doctor whose hint is the full name.
        state.onItemClickListener.onItemClick(null, null, newYork, 0)
        name.setText("Dana")
        assertTrue("the doctors of the state", await { suggestions(name).any { it.hint == "Dana Whitfield" } })

        clinic.setText("Hudson Headache Clinic")
        name.setText("Dana Whitfield")
        email.setText("dana.whitfield@example.org")
        // Children 9 and 10 are taken as the checkbox and the share button. Sharing first asks for
        // confirmation in an alert, whose positive button sends it.
        Views.tap(form.getChildAt(9) as CheckBox)
        Views.tap(form.getChildAt(10) as Button)
        assertTrue(await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        Views.tap((ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue("shared, the screen closes", await { activity.isFinishing })

        val repository = KoinJavaComponent.get<ReportSharingRepository>(ReportSharingRepository::class.java)
        val server = KoinJavaComponent.get<MigraineBuddyClient>(MigraineBuddyClient::class.java)
        val userId = AppBackend.service.userId
        // runBlocking lets the plain test method call the suspend functions of the client and the
        // repository.
        runBlocking {
            assertEquals(listOf("Dana Whitfield"), server.getAllDoctorShareRequests(userId).map { it.doctorFullName })
            assertEquals(listOf("Dana Whitfield"), repository.getDoctorShareRequests().map { it.doctorFullName })
            // another device shares with a second doctor; the alarm of the first is cleared
            server.createDoctorShareRequest(sharedFrom(server.getAllDoctorShareRequests(userId).single(), "Omar Haddad"))
        }
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Every alarm scheduled so far is cancelled, so the reminder check below can only pass on
        // an alarm set by the sync.
        alarms.scheduledAlarms.toList().forEach { alarm -> alarm.operation?.let { app.getSystemService(AlarmManager::class.java).cancel(it) } }

        var synced = false
        SyncManager.instance.startSync { synced = true }
        // The callback sets synced; the 60 s limit gives a full sync against the server time to
        // end.
        assertTrue(await(60_000L) { synced })
        runBlocking {
            // A set is compared because the test does not rely on the order of rows in the
            // repository.
            assertEquals(setOf("Dana Whitfield", "Omar Haddad"), repository.getDoctorShareRequests().map { it.doctorFullName }.toSet())
        }
        assertTrue("the appointment reminder is armed", await {
            alarms.scheduledAlarms.any { alarm ->
                alarm.operation?.let { shadowOf(it).savedIntent.component?.className } == DoctorAppointmentReminderNotifierImpl::class.java.name
            }
        })

        // the Diary tab's calendar lists the shared appointment on its day
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        Views.tap(main.findViewById(R.id.migraineTab))
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostId) as NavHostFragment
        // The pages are read afresh on each call, because the Diary's child fragments appear some
        // time after the tap.
        val pages = { (host.childFragmentManager.primaryNavigationFragment as? ListingFragment)?.childFragmentManager?.fragments.orEmpty() }
        val day = Calendar.getInstance().apply { time = appointment }
        val calendar = { pages().filterIsInstance<GarbenorCalendarFragment>().firstOrNull() }
        // the month on screen (its grid's middle day is in the calendar's month), once drawn
        val page = {
            calendar()?.let { c ->
                c.fragments.firstOrNull { f ->
                    f.gridView != null && f.gridAdapter?.datetimeList?.getOrNull(15)?.let { it.month == c.month && it.year == c.year } == true
                }
            }
        }
        assertTrue("the calendar shows the month", await { page() != null })
        // a tap on the appointment's day (three days on: in the month's six weeks)
        val cells = page()!!.gridAdapter.datetimeList
        // Cells hold a one-based month, so Calendar's zero-based month gets 1 added before
        // matching.
        val at = cells.indexOfFirst {
            it.year == day.get(Calendar.YEAR) && it.month == day.get(Calendar.MONTH) + 1 && it.day == day.get(Calendar.DAY_OF_MONTH)
        }
        val grid = page()!!.gridView
        // performItemClick runs the grid's item-click listener with a view from its own adapter,
        // selecting that day as a tap would.
        grid.performItemClick(grid.adapter.getView(at, null, grid), at, at.toLong())
        val listed = {
            (pages().filterIsInstance<CalendarFragment>().first().requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter as EventAdapter)
                .let { adapter -> (0 until adapter.itemCount).mapNotNull { (adapter.getItem(it)?.underlying as? DoctorShareRequest)?.doctorFullName } }
        }
        // Only DoctorShareRequest items are named, so other events on that day are ignored. The
        // second request lies a week later, so exactly the first doctor must be listed.
        assertTrue("the day lists the appointment", await { listed() == listOf("Dana Whitfield") })
    }

    /**
     * Builds a server request from the first one's user, app, locale, state, clinic and place,
     * with a new doctor and e-mail. The appointment is moved seven days later, and empty strings
     * and nulls fill the remaining fields.
     */
    private fun sharedFrom(first: services.garvodor.DoctorShareRequest, doctor: String) =
        services.migraine.rest.client.request.ReportSharingRequest(
            first.userId, first.appId, first.userTimezone, first.userLang, "", first.doctorStateOrTerritory,
            doctor, "omar.haddad@example.org", first.doctorClinic, first.doctorPlace,
            first.doctorAppointmentTime.plusDays(7).toInstant().toString(), first.doctorTimeZone, "", "", "", null, null)
}
