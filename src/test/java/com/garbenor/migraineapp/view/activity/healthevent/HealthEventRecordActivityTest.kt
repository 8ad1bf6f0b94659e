/*
 * Opens HealthEventRecordActivity for a medical condition through its own intent factory, types a
 * title and saves. The event is then checked twice: locally through the shared service, and on the
 * server through a second device's sync, matched by client id.
 */
package com.garbenor.migraineapp.view.activity.healthevent

import android.view.View
import android.widget.EditText
import com.garbenor.migraineapp.R
import host.AppBackend
import host.Views
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import services.migraine.health.history.HealthEventType

/**
 * The Diary's health-event "+" screen stores a medical condition with its title, and the backend
 * holds it (DiaryTabTest edits one from the list).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HealthEventRecordActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun save(activity: HealthEventRecordActivity, title: String) {
        // Waiting a second on a condition that never holds lets the screen settle before the title
        // is typed.
        AppBackend.await(1_000L) { false }
        activity.findViewById<EditText>(R.id.summary).setText(title)
        Views.tap(activity.findViewById(R.id.save_button))
        // Saving finishes the activity, so the wait on isFinishing marks the end of the save.
        assertTrue(AppBackend.await { activity.isFinishing })
    }

    @Test
    fun healthEventIsStoredAndSynced() {
        val email = "health-${System.nanoTime()}@example.com"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val app = RuntimeEnvironment.getApplication()
        save(Robolectric.buildActivity(HealthEventRecordActivity::class.java,
            HealthEventRecordActivity.createIntent(app, HealthEventType.MEDICAL_CONDITION)).setup().get(), "Asthma")

        // single fails the test unless the query made with the current date and 10 returns exactly
        // one event.
        val stored = AppBackend.service.findListHealthEvents(Date(), 10).single()
        assertEquals("Asthma", stored.title)
        assertEquals(HealthEventType.MEDICAL_CONDITION, stored.healthEventType)
        assertTrue(AppBackend.await {
            // The upload can lag behind the local save, so the second device syncs again on each
            // round until the event's client id appears.
            AppBackend.secondDevice(email, "secret1").sync(patientId, 0L).healthEvents.any { it.clientId == stored.clientId }
        })
    }
}
