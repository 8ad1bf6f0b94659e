package com.garbenor.service.sync

import backend.BackendStandIn
import host.AppBackend
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Through the app's own network wiring (Koin from MainApplication, the settings' token): a call
 * refused with 401 for an expired token refreshes the token once and goes through.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExpiredTokenSyncTest {
    private var backend: BackendStandIn? = null

    @Before
    fun startBackend() {
        backend = AppBackend.startBackend()
    }

    @After
    fun tearDown() {
        GlobalContext.stopKoin()
        backend?.stop()
    }

    @Test
    fun expiredTokenIsRefreshedAndTheSyncGoesThrough() {
        val email = "token-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service
        val expired = service.authToken
        checkNotNull(backend) { "expireTokens needs the stand-in of this test, but another serves port 8089" }.expireTokens()

        val now = System.currentTimeMillis()
        val local = service.recordMigraineEvent(AppBackend.migraine(now - 7_200_000L, now - 3_600_000L)).entity
        service.sync(true, false)

        assertNotEquals(expired, service.authToken)
        assertTrue(AppBackend.secondDevice(email, "secret1").sync(patientId, 0L)
            .migraineEvents.any { it.clientId == local.clientId })
    }
}
