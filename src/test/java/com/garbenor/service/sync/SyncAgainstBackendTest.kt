package com.garbenor.service.sync

import com.garbenor.service.migraine.impl.MigraineServiceImpl
import host.AppBackend
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.Date
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import services.migraine.PainTrigger
import services.migraine.healthlog.PainIntensityLogEntity
import services.migraine.parameters.RecordMigraineParameters
import services.migraine.rest.client.migraine.MigraineServiceClient
import services.migraine.rest.client.request.PainIntensityLogRequest

/**
 * A migraine recorded without the server is sent on the next sync, and one recorded on the server
 * by a second device arrives in the local database through SyncManager, with that device's pain
 * log; its trigger arrives with the profile sync that follows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SyncAgainstBackendTest {
    @get:Rule
    val session = AppBackend.Session()

    private val hour = 3_600_000L
    /**
     * JUnit builds a new instance for each test, so every time in a test is measured from one
     * shared moment.
     */
    private val now = System.currentTimeMillis()
    /**
     * A getter rather than a stored value, so each use reads the service the factory currently
     * holds.
     */
    private val service get() = AppBackend.service

    @Test
    fun offlineMigraineIsSentAndAServerMigraineArrives() {
        val email = "sync-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val local = service.recordMigraineEvent(AppBackend.migraine(now - 3 * hour, now - 2 * hour)).entity
        val other = AppBackend.secondDevice(email, "secret1")
        // The device and app ids match those the second device logged in with.
        val remote = other.recordMigraine(patientId, RecordMigraineParameters(
            AppBackend.migraine(now - 30 * hour, now - 28 * hour).apply {
                setDeviceId("device-2")
                setAppId("1")
            })).entity
        val fog = other.createTrigger(patientId, PainTrigger<Nothing>("Fog").apply { clientId = UUID.randomUUID().toString() }).entity
        // Intensity 7, tied to the remote migraine through its client id and type MIGRAINE; it
        // starts 29 h ago, inside that migraine's 30 h to 28 h span, and ends 1 ms later.
        val pain = other.createPainIntensityLog(patientId, PainIntensityLogRequest(7).apply {
            clientId = UUID.randomUUID().toString(); appId = "1"; deviceId = "device-2"; relationClientId = remote.clientId; relationType = "MIGRAINE"
            startTime = Date(now - 29 * hour); endTime = Date(now - 29 * hour + 1); creationTime = Date(); lastModifiedTime = Date()
        }).entity

        service.sync(true, false)
        // The second device syncs from 0L and must list the uploaded migraine, and the local copy
        // must now hold a positive server id.
        assertTrue(other.sync(patientId, 0L).migraineEvents.any { it.clientId == local.clientId })
        assertTrue(service.getMigraineByClientId(local.clientId).serverId > 0L)

        // requestSync returns before the sync ends, so the checks below wait while turning the
        // main looper.
        SyncManager.instance.requestSync()
        assertTrue(AppBackend.await { service.getMigraineByServerId(remote.serverId) != null })
        // Waiting for IDLE means the pain log check runs after the whole sync ends, not merely
        // once the migraine row exists.
        assertTrue(AppBackend.await { SyncManager.instance.syncStateHolder.getState() == SyncState.IDLE })
        assertTrue(service.getLogsByMigraineId(remote.clientId, PainIntensityLogEntity::class.java).any { it.clientId == pain.clientId })
        // The profile data sync (SyncHelper's, before each sync) brings what changed before SyncManager's sync.
        service.syncServerData()
        assertTrue(service.findTriggers().any { it.serverId == fog.serverId })
    }

    @Test
    fun aMigraineChangedOnBothDevicesKeepsTheNewerChange() {
        val email = "sync-both-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        // The sync that follows puts the migraine on the server, so the second device finds
        // exactly one copy to edit.
        val id = service.recordMigraineEvent(AppBackend.migraine(now - 3 * hour, now - 2 * hour)).entity.clientId
        service.sync(true, false)

        // This device ends it later while offline; then the second device ends it earlier, and sends it at once.
        service.recordMigraineEvent(service.getMigraineByClientId(id).apply { endTime = Date(now - hour) })
        val other = AppBackend.secondDevice(email, "secret1")
        // Local end moves from 2 h ago to 1 h ago; remote end moves to 150 min (2.5 h) ago,
        // stamped 1 ms past the clock so it is later than the local edit even within the same
        // millisecond.
        val theirs = other.sync(patientId, 0L).migraineEvents.single { it.clientId == id }
            .apply { endTime = Date(now - 150 * 60_000L); lastModifiedTime = Date(System.currentTimeMillis() + 1) }
        other.updateMigraine(patientId, theirs.serverId, RecordMigraineParameters(theirs))

        service.sync(true, false)
        // Both the local copy and the server's copy must end up with the newer, remote end time.
        assertEquals(Date(now - 150 * 60_000L), service.getMigraineByClientId(id).endTime)
        assertEquals(Date(now - 150 * 60_000L), other.sync(patientId, 0L).migraineEvents.single { it.clientId == id }.endTime)
    }

    @Test
    fun aMigraineSavedJustBeforeASyncIsUploadedOnce() {
        val email = "twice-${System.nanoTime()}@example.org"
        val patientId = AppBackend.signUpAndLogIn(email, "secret1")
        val service = AppBackend.service as MigraineServiceImpl
        // The client field is swapped by reflection for a wrapper that counts uploads.
        val field = MigraineServiceImpl::class.java.getField("client").apply { isAccessible = true }
        val client = service.client
        // the first upload of the migraine lasts past the moment the save's own sync is scheduled for
        val uploads = AtomicInteger()
        val second = CountDownLatch(1)
        field.set(service, object : MigraineServiceClient by client {
            // The first upload blocks for up to 15 s on the latch. A second upload would count 2
            // and release it, so the assertion of 1 fails if the migraine is sent twice.
            override fun recordMigraine(patientId: Long, parameters: RecordMigraineParameters) = client.recordMigraine(patientId,
                parameters.also { if (uploads.incrementAndGet() == 1) second.await(15, TimeUnit.SECONDS) else second.countDown() })
        })
        try {
            val now = System.currentTimeMillis()
            val local = service.recordMigraineEvent(AppBackend.migraine(now - 3 * 3_600_000L, now - 2 * 3_600_000L)).entity
            // a sync started while the save's sync waits, as an export starts one
            service.sync(true, false)
            assertEquals(1, uploads.get())
            assertEquals(1, AppBackend.secondDevice(email, "secret1").sync(patientId, 0L).migraineEvents.count { it.clientId == local.clientId })
        } finally {
            // Restores the real client even when an assertion fails.
            field.set(service, client)
        }
    }
}
