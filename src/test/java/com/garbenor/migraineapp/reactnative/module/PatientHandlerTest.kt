package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.ReactApplicationContext
import host.AppBackend
import host.JsCall.answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The profile screens' calls (NativePatientHandler): what they change, the server holds. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PatientHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun consentResearchOptInAndObjectiveReachTheServerAndAResetMailIsSent() {
        val email = "patient-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(AppBackend.activity())
        val patient = RNPatientHandler(context)

        assertEquals("text_email_sent_message", answer { patient.resetPassword(email, it) })
        assertEquals(true, answer { patient.updateMarketingConsent(true, false, it) })
        patient.updateOptInResearch(false)
        assertEquals(true, answer { patient.updatePatientObjective("Fewer attacks", it) })

        val held = AppBackend.secondDevice(email, "secret1").findPatient(patientId)
        assertTrue(held.isGdprConsent)
        assertTrue(held.isMarketingOptOut)
        assertTrue(held.isResearchOptOut)
        assertEquals("Fewer attacks", held.objective)
        // the manifest's version name
        assertEquals("App version 1.0", answer { patient.getAppVersion(it) })
    }
}
