package com.garbenor.service.sync

import host.AppBackend
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's own network wiring (Koin from MainApplication, the settings' token): a call
 * refused with 401 for an expired token refreshes the token once and goes through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExpiredTokenSyncTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun expiredTokenIsRefreshedAndTheSyncGoesThrough() {
        val email = "token-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service
        val expired = service.authToken
        checkNotNull(session.backend) { "expireTokens needs the stand-in of this test, but another serves port 8089" }.expireTokens()

        val now = System.currentTimeMillis()
        val local = service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L)).entity
        service.sync(true, false)

        assertNotEquals(expired, service.authToken)
        assertTrue(AppBackend.secondDevice(email, "secret1").sync(patientId, 0L)
            .migraineEvents.any { it.clientId == local.clientId })
    }
}
