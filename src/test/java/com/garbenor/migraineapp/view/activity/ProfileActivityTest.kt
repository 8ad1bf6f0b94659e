package com.garbenor.migraineapp.view.activity

import android.widget.EditText
import app.resources.R
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import services.migraine.parameters.LoginParameters

/** The profile screen: an edited field is saved on the server; a password change (deleting the account: DeleteAccountTest). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProfileActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    private val email = "profile-${System.nanoTime()}@example.org"

    @Test
    fun anEditedNameIsSavedOnTheServer() {
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.edit_text_first_name).setText("Nora")
        activity.findViewById<android.view.View>(R.id.btn_confirm).performClick()

        assertTrue(AppBackend.await { activity.isFinishing })
        assertEquals("Nora", AppBackend.secondDevice(email, "secret1").findPatient(patientId).firstName)
    }

    @Test
    fun aPasswordChangeNeedsTheCurrentPassword() {
        AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service

        val refused = service.updatePatient(service.userProfile, "wrong", "secret2")
        assertFalse(refused.isValid)
        assertTrue(refused.getErrorMessages("currentPassword").contains("error.current_password_invalid"))
        assertTrue(service.updatePatient(service.userProfile, "secret1", "secret2").isValid)
        assertNotNull(logIn("secret2"))
        assertNull(logIn("secret1"))
    }

    @Test
    fun anInvalidEmailIsRefusedSayingSo() {
        AppBackend.signUpAndLogIn(email, "secret1")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().visible().get()

        activity.findViewById<EditText>(R.id.edit_text_email).setText("not-an-email")
        Views.tap(activity.findViewById(R.id.btn_confirm))

        assertTrue(Views.await { ShadowDialog.getLatestDialog()?.window?.decorView?.let { d -> Views.texts(d).any { it.contains("invalid", true) } } ?: false })
        assertFalse(activity.isFinishing)
    }

    private fun logIn(password: String): String? =
        AppBackend.client { null }.login(LoginParameters(email, password, "1", "1.0", 1, "device-2")).authenticationToken
}
