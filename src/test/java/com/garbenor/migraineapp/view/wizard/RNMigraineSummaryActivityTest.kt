package com.garbenor.migraineapp.view.wizard

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNMigraineHandler
import com.garbenor.service.sync.SyncManager
import host.AppBackend
import host.JsCall
import services.common.SyncState
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The summary of a recorded, unconfirmed migraine as the React screen drives it through
 * NativeMigraineHandler: its delete ends the summary with the migraine gone. With no migraine's
 * screen in front, the handler refuses the location; an unfinished migraine's copy is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RNMigraineSummaryActivityTest {
    @get:Rule
    val session = AppBackend.Session()

    private val service get() = AppBackend.service

    private fun stored(id: String) = service.findMigrainesInPeriod(Date(0), Date(), true).firstOrNull { it.clientId == id }

    /** Signs up and records an unconfirmed migraine; opens its summary as its notification does. */
    private fun summary(): Pair<RNMigraineSummaryActivity, RNMigraineHandler> {
        AppBackend.signUpAndLogIn("rnsummary-${System.nanoTime()}@example.com", "secret1")
        val now = System.currentTimeMillis()
        val migraine = AppBackend.migraine(now - 5 * 3_600_000L, now - 3_600_000L).apply { isUnconfirmed = true }
        assertTrue(service.recordMigraineEvent(migraine).isValid)
        // on the server before the summary opens: an upload still running at the deletion would
        // store the uploaded row over it
        assertTrue(AppBackend.await(60_000L) {
            stored(migraine.clientId)?.syncState == SyncState.UNMODIFIED || run { SyncManager.instance.requestSync(); false }
        })
        return AppBackend.summary(migraine.clientId)
    }

    @Test
    fun deleteRemovesTheMigraine() {
        val (activity, handler) = summary()
        val id = activity.getMigraine()!!.clientId

        handler.handleDeleteClick()
        assertTrue(AppBackend.await { activity.isFinishing })
        // the task deletes before it closes the screen
        assertEquals(null, stored(id))
    }

    /** Asked for the location while no wizard step or summary is in front, the handler rejects the call. */
    @Test
    fun locationWithoutAMigraineOnScreenIsRejected() {
        AppBackend.signUpAndLogIn("rnsummary-${System.nanoTime()}@example.com", "secret1")
        val screen = AppBackend.activity()
        val react = ReactApplicationContext(RuntimeEnvironment.getApplication())
        react.onHostResume(screen)
        val handler = RNMigraineHandler(react)

        assertEquals("rejected: Getting location: No migraine event found", JsCall.answer { handler.getLocation(it) })
    }

    /** The copy of an unfinished migraine, asked for on its summary, is refused: the call answers false. */
    @Test
    fun copyOfAnUnfinishedMigraineAnswersFalse() {
        AppBackend.signUpAndLogIn("rnsummary-${System.nanoTime()}@example.com", "secret1")
        val migraine = AppBackend.migraine(System.currentTimeMillis() - 3_600_000L, System.currentTimeMillis()).apply { endTime = null }
        assertTrue(service.recordMigraineEvent(migraine).isValid)
        val (_, handler) = AppBackend.summary(migraine.clientId)

        assertEquals(false, JsCall.answer { handler.createCopyOfCurrentMigraine(it) })
    }

    /** An item update asked for on a step that has no items to update (triggers) is rejected. */
    @Test
    fun updatingAnItemOnAStepWithoutItemsIsRejected() {
        val (_, handler) = summary()
        val item = Arguments.createMap().apply { putString("uuid", "trigger-${System.nanoTime()}") }

        assertEquals("rejected: Step TRIGGERS not supported", JsCall.answer { handler.updateItemOnStep("TRIGGERS", item, it) })
    }
}
