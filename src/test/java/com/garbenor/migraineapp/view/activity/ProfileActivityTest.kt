/*
 * Exercises the profile screen against a live backend session, and each test builds the activity
 * through Robolectric. Saved edits are checked through a second device's view of the patient. The
 * password row is followed to the activity it starts, and a result is handed back. Password
 * changes are sent straight through the shared service, and the logIn helper at the end checks
 * which password the server now accepts. The delete confirmation is tracked across a recreation
 * through the fragment manager.
 */
package com.garbenor.migraineapp.view.activity

import android.app.Activity
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import app.dialog.ActionDialogFragment
import app.resources.R
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNLoginHandler
import host.AppBackend
import host.JsCall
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import services.migraine.parameters.LoginParameters
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Calendar

/**
 * The profile screen: an edited name and birthdate are saved on the server; the password row opens the password
 * change, which needs the current password (deleting the account: DeleteAccountTest); a recreated
 * screen drops the delete confirmation it showed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProfileActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    /**
     * JUnit makes a new instance for each test, so each test gets its own timestamped address and
     * its own account.
     */
    private val email = "profile-${System.nanoTime()}@example.org"

    @Test
    fun anEditedNameIsSavedOnTheServer() {
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.edit_text_first_name).setText("Nora")
        // The birthdate row's picker, turned to 2 March 1990.
        Views.tap(activity.findViewById(R.id.text_view_birthdate))
        val picker = ShadowDialog.getLatestDialog()
        picker.findViewById<DatePicker>(R.id.datePicker).updateDate(1990, Calendar.MARCH, 2)
        Views.tap(picker.findViewById(R.id.btnOK))
        Views.tap(activity.findViewById(R.id.btn_confirm))

        assertTrue(AppBackend.await { activity.isFinishing })
        // A second login reads what reached the server, not what the screen kept locally.
        val saved = AppBackend.secondDevice(email, "secret1").findPatient(patientId)
        assertEquals("Nora", saved.firstName)
        // The stored date is read as a UTC calendar day. Calendar.MARCH above is month 2, while
        // LocalDate counts March as 3.
        assertEquals(LocalDate.of(1990, 3, 2), saved.birthDate.toInstant().atZone(ZoneOffset.UTC).toLocalDate())
    }

    @Test
    fun thePasswordRowChangesThePasswordWithTheCurrentOne() {
        AppBackend.signUpAndLogIn(email, "secret1")
        // Logged in by e-mail on the login screen: the profile shows the password row after that only.
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(AppBackend.activity())
        JsCall.answer { RNLoginHandler(context).login(email, "secret1", it) }
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        Views.tap(activity.findViewById(R.id.relative_password))
        // The row starts ChangePasswordActivity for a result, and the e-mail travels in the
        // launch-options bundle. The result is fed back below with receiveResult so that the
        // profile reacts as it does on return.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ChangePasswordActivity::class.java.name, started.intent.component?.className)
        assertEquals(email, started.intent.getBundleExtra("LaunchOptionsIntentName")?.getString("email"))
        // Its React screen sends the change, which the server takes only with the current password.
        val service = AppBackend.service
        // A wrong current password must be refused with the error keyed to the currentPassword
        // field. Only then is the real change made, so the account's password is secret2 from here
        // on.
        val refused = service.updatePatient(service.userProfile, "wrong", "secret2")
        assertFalse(refused.isValid)
        assertTrue(refused.getErrorMessages("currentPassword").contains("error.current_password_invalid"))
        assertTrue(service.updatePatient(service.userProfile, "secret1", "secret2").isValid)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)

        val changed = activity.findViewById<View>(R.id.label_password_changed)
        // The label counts as shown only once it is on screen at full alpha, so Views.await
        // retries until both hold.
        assertTrue("the row tells the password changed", Views.await { changed.isShown && changed.alpha == 1f })
        // logIn yields a token only for a password the server accepts, so the new one must work
        // and the old one must fail.
        assertNotNull(logIn("secret2"))
        assertNull(logIn("secret1"))
    }

    @Test
    fun anInvalidEmailIsRefusedSayingSo() {
        AppBackend.signUpAndLogIn(email, "secret1")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().visible().get()

        activity.findViewById<EditText>(R.id.edit_text_email).setText("not-an-email")
        Views.tap(activity.findViewById(R.id.btn_confirm))

        // Passes once any text in the newest dialog contains "invalid", ignoring case. The screen
        // must also stay open.
        assertTrue(Views.await { ShadowDialog.getLatestDialog()?.window?.decorView?.let { d -> Views.texts(d).any { it.contains("invalid", true) } } ?: false })
        assertFalse(activity.isFinishing)
    }

    /** The delete confirmation showing when the profile screen is recreated is gone from the new screen. */
    @Test
    fun aRecreatedScreenDropsTheDeleteConfirmation() {
        AppBackend.signUpAndLogIn(email, "secret1")
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        Views.tap(controller.get().findViewById(R.id.btn_delete_account))
        // Idling the main looper lets the transaction that shows the dialog fragment run before
        // the fragment list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is ActionDialogFragment })

        // recreate replaces the activity with a new instance, as a configuration change does;
        // controller.get() then returns the new one.
        controller.recreate()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(controller.get().supportFragmentManager.fragments.any { it is ActionDialogFragment })
        assertTrue(controller.get().findViewById<View>(R.id.btn_delete_account).isShown)
    }

    /**
     * Logs in from a separate client with fixed app and device values. The token is null when the
     * server refuses the password, which the test above relies on.
     */
    private fun logIn(password: String): String? =
        AppBackend.client { null }.login(LoginParameters(email, password, "1", "1.0", 1, "device-2")).authenticationToken
}
