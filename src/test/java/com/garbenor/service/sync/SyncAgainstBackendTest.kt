package com.garbenor.service.sync

import host.AppBackend
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import services.migraine.parameters.RecordMigraineParameters

/**
 * A migraine recorded without the server is sent on the next sync, and one recorded on the server
 * by a second device arrives in the local database through SyncManager.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SyncAgainstBackendTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun offlineMigraineIsSentAndAServerMigraineArrives() {
        val email = "sync-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service
        val hour = 3_600_000L
        val now = System.currentTimeMillis()

        val local = service.recordMigraineEvent(AppBackend.migraine(now - 3 * hour, now - 2 * hour)).entity
        val other = AppBackend.secondDevice(email, "secret1")
        val remote = other.recordMigraine(patientId, RecordMigraineParameters(
            AppBackend.migraine(now - 30 * hour, now - 28 * hour).apply {
                setDeviceId("device-2")
                setAppId("1")
            })).entity

        service.sync(true, false)
        assertTrue(other.sync(patientId, 0L).migraineEvents.any { it.clientId == local.clientId })
        assertTrue(service.getMigraineByClientId(local.clientId).serverId > 0L)

        SyncManager.instance.requestSync()
        assertTrue(AppBackend.await { service.getMigraineByServerId(remote.serverId) != null })
        assertTrue(AppBackend.await { SyncManager.instance.syncStateHolder.getState() == SyncState.IDLE })
    }
}
