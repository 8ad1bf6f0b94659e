package com.garbenor.migraineapp.view.activity

import androidx.fragment.app.DialogFragment
import app.resources.R
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import host.AppBackend
import host.Views
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import services.migraine.parameters.LoginParameters

/**
 * Deleting the account from the profile screen ends it on the server, wipes the local data and opens
 * the launcher. Alone in its class: the app's database stays bound to the first test's application
 * context for the rest of the JVM, and the wipe deletes the database of the current one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class DeleteAccountTest {
    @get:Rule
    val session = AppBackend.Session()

    private val email = "delete-${System.nanoTime()}@example.org"

    @Test
    fun deletingTheAccountEndsItAndOpensTheLauncher() {
        AppBackend.signUpAndLogIn(email, "secret1")
        val now = System.currentTimeMillis()
        val local = AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L)).entity
        // Its upload ends before the account is deleted.
        assertTrue(AppBackend.await { AppBackend.service.getMigraineByClientId(local.clientId)?.serverId != null })
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()

        Views.tap(activity.findViewById(R.id.btn_delete_account))
        val yes = "dialog.button_" + activity.getString(R.string.delete_account_yes).lowercase().replace(" ", "_")
        repeat(2) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded && !it.isRemoving }
            Views.tap(dialog.requireView().findViewWithTag(yes))
        }

        assertTrue(AppBackend.await {
            generateSequence { shadowOf(activity).nextStartedActivity }
                .any { it.component?.className == LauncherActivity::class.java.name }
        })
        assertNull(logIn("secret1"))
        // The local data went with the account.
        assertNull(AppBackend.service.getMigraineByClientId(local.clientId))
    }

    private fun logIn(password: String): String? =
        AppBackend.client { null }.login(LoginParameters(email, password, "1", "1.0", 1, "device-2")).authenticationToken
}
