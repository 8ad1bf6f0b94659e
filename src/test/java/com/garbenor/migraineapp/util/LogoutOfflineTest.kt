package com.garbenor.migraineapp.util

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.resources.R
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNSyncModule
import com.garbenor.migraineapp.view.activity.mainmenu.MainMenuActivity
import host.AppBackend
import host.Views
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Logout offline, from the main menu: the sync that could not send a migraine fails, so the backup
 * is offered and the local data kept. (A class of its own: its stand-in stops, and the app stays
 * logged in, which another test of the same JVM would inherit.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LogoutOfflineTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun logoutOfflineOffersTheBackupAndKeepsTheRecords() {
        AppBackend.signUpAndLogIn("logout-offline-${System.nanoTime()}@example.org", "secret1")
        val service = AppBackend.service
        val now = System.currentTimeMillis()
        val local = service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L)).entity
        val menu = Robolectric.buildActivity(MainMenuActivity::class.java).setup().get()
        // No JavaScript runs here: the test answers the ADHP sync request as the JS side does.
        val js = RNSyncModule(ReactApplicationContext(menu.applicationContext))
        // The phone goes offline before the migraine could be sent.
        checkNotNull(session.backend) { "stopping needs the stand-in of this test, but another serves port 8089" }.stop()

        fun shown(text: Int) = menu.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .mapNotNull { it.view }.flatMap { AppBackend.views(it).toList() }.filterIsInstance<TextView>()
            .firstOrNull { it.isShown && it.text.toString() == menu.getString(text) }
        var row: View? = AppBackend.views(menu.findViewById(android.R.id.content)).filterIsInstance<TextView>()
            .first { it.text.toString() == menu.getString(R.string.mm_fr_logout) }
        while (!row!!.hasOnClickListeners()) row = row.parent as View
        Views.tap(row)
        assertTrue(AppBackend.await { shown(R.string.logoutDialogConfirm) != null })
        Views.tap(shown(R.string.logoutDialogConfirm)!!)
        assertTrue(AppBackend.await {
            js.notifyAdhpSyncResult(true)
            shown(R.string.logoutFailedSendBackup) != null
        })
        assertNotNull(service.getMigraineByClientId(local.clientId))
        assertNotNull(service.authToken)
    }
}
