/*
 * Signs up, stores two migraines with overlapping spans through the service, opens the unconfirmed
 * one's summary, and reads each handler answer through JsCall.answer, which returns the value its
 * promise settled with.
 */
package com.garbenor.migraineapp.view.wizard

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import host.AppBackend
import host.JsCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What the React summary asks NativeMigraineHandler is answered: whether records overlap, the
 * subscription status fetched from the store (unpaid), and the triggers recommended for the
 * migraine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SummaryQuestionsTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun overlapStatusAndRecommendationsAnswer() {
        AppBackend.signUpAndLogIn("questions-${System.nanoTime()}@example.com", "secret1")
        val now = System.currentTimeMillis()
        val migraine = AppBackend.migraine(now - 5 * 3_600_000L, now - 3_600_000L).apply { isUnconfirmed = true }
        assertTrue(AppBackend.service.recordMigraineEvent(migraine).isValid)
        // This second record runs from four hours to one hour ago, inside the first one's span of
        // five hours to one hour ago, so the overlap check has a record to find.
        assertTrue(AppBackend.service.recordMigraineEvent(AppBackend.migraine(now - 4 * 3_600_000L, now - 3_600_000L)).isValid)
        val (_, handler) = AppBackend.summary(migraine.clientId)

        // The check runs for the migraine the summary was opened with, which is the first record.
        assertEquals(true, JsCall.answer { handler.getHasOverlappedRecord(it) })
        // The account was just created, so the isPremium key of the returned map reads false.
        assertEquals(false, (JsCall.answer { handler.fetchMBplusStatus(it) } as ReadableMap).getBoolean("isPremium"))
        // Only the type of the answer is checked, so an empty array also passes.
        assertTrue(JsCall.answer { handler.getTriggersRecommendation(it) } is ReadableArray)
    }
}
