/*
 * Checks that a newly signed-up account without GDPR consent is sent from the main screen to
 * UserConsentActivity, and that finishing that screen records consent. The test catches the intent
 * the main screen starts and builds the consent activity from it. It then picks Europe, ticks
 * terms and age, which enable Next, adds marketing and taps Next. The result is read from the
 * server through a second device and from the marketing flag in the local settings repository.
 */
package com.garbenor.migraineapp.view.activity

import android.widget.Spinner
import android.widget.TextView
import app.resources.R
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An account without consent gets the consent screen on the main screen; terms, age, marketing and Next store the consents. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UserConsentActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun consentGivenOnTheScreenIsStoredOnTheServer() {
        val email = "consent-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        // Confirms the starting state, so the final check shows that the consent screen, not
        // sign-up, set the flag.
        assertFalse(AppBackend.secondDevice(email, "secret1").findPatient(patientId).isGdprConsent)

        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        var intent: android.content.Intent? = null
        // The main screen may start other activities too, so each round drains the started intents
        // until one targets UserConsentActivity. intent keeps that one to build the screen.
        assertTrue(AppBackend.await {
            intent = generateSequence { shadowOf(main).nextStartedActivity }
                .firstOrNull { it.component?.className == UserConsentActivity::class.java.name }
            intent != null
        })

        val consent = Robolectric.buildActivity(UserConsentActivity::class.java, intent).setup().get()
        // One entry a region; Europe, picked by its label, gets the EU flow.
        val regions = consent.findViewById<Spinner>(R.id.region_spinner)
        assertEquals(GDPRRegion.values().size, regions.count)
        // single fails unless exactly one position holds the label Europe.
        regions.setSelection((0 until regions.count).single { regions.getItemAtPosition(it) == "Europe" })
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(consent.getString(R.string.region_europe_description), consent.findViewById<TextView>(R.id.region_description).text)
        val next = consent.findViewById<android.view.View>(R.id.next_button)
        // Next stays disabled until both terms and age are ticked. Marketing is optional and is
        // ticked after Next is already enabled.
        assertFalse(next.isEnabled)
        Views.tap(consent.findViewById(R.id.terms_layout))
        Views.tap(consent.findViewById(R.id.age_layout))
        assertTrue(next.isEnabled)
        Views.tap(consent.findViewById(R.id.marketing_layout))
        Views.tap(next)

        assertTrue(AppBackend.await { consent.isFinishing })
        assertTrue(AppBackend.secondDevice(email, "secret1").findPatient(patientId).isGdprConsent)
        // Marketing consent is read from the local settings under PREF_MARKETING_CONSENT,
        // defaulting to false when absent.
        assertTrue(SettingsRepositoryFactory.instance.getBoolean("PREF_MARKETING_CONSENT", false))
    }
}
