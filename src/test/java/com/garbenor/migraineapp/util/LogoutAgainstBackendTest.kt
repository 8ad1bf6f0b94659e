package com.garbenor.migraineapp.util

import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.javax.ws.rs.NotAuthorizedException
import com.garbenor.migraineapp.reactnative.module.RNSyncModule
import com.garbenor.migraineapp.view.activity.launcher.LauncherActivity
import host.AppBackend
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Logout: local changes are synced, the session ends on the server, the local data is cleared. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LogoutAgainstBackendTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun logoutSyncsEndsTheSessionAndClearsLocalData() {
        val email = "logout-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service
        val token = service.authToken
        val now = System.currentTimeMillis()
        val local = service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L)).entity

        val activity = AppBackend.activity()
        // No JavaScript runs here: the test answers the ADHP sync request as the JS side does.
        val js = RNSyncModule(ReactApplicationContext(activity.applicationContext))
        LogoutManager.logout(activity, false)
        // Screens started before the logout (the consent screen after login) come first.
        assertTrue(AppBackend.await {
            js.notifyAdhpSyncResult(true)
            generateSequence { shadowOf(activity).nextStartedActivity }
                .any { it.component?.className == LauncherActivity::class.java.name }
        })

        assertTrue(AppBackend.secondDevice(email, "secret1").sync(patientId, 0L)
            .migraineEvents.any { it.clientId == local.clientId })
        try {
            AppBackend.client { token }.findPatient(patientId)
            fail("the session should have ended on the server")
        } catch (expected: NotAuthorizedException) {
        }
        assertNull(service.getMigraineByClientId(local.clientId))
        assertNull(service.authToken)
    }
}
