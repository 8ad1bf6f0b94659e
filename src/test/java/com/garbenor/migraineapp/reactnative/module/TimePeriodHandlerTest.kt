/*
 * Records one migraine from two hours ago to one hour ago, then asks RNMigraineTimePeriodHandler
 * whether other periods overlap it. Times are passed as epoch milliseconds in strings. An
 * overlapping period resolves to a map holding the recorded start, a period a day earlier resolves
 * to null, and a start that is not a number, with no end, is rejected.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import host.AppBackend
import host.JsCall.answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The wizard's time step (NativeMigrainePeriodHandler) asks whether a period overlaps a recorded migraine. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TimePeriodHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun anOverlapGivesTheRecordedTimesNoneGivesNullAndABadTimeIsRefused() {
        AppBackend.signUpAndLogIn("period-${System.nanoTime()}@example.org", "secret1")
        val now = System.currentTimeMillis()
        val start = now - 7_200_000L
        AppBackend.service.recordMigraineEvent(AppBackend.migraine(start, now - 3_600_000L))
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(AppBackend.activity())
        val period = RNMigraineTimePeriodHandler(context)

        // 5,400,000 ms is 1.5 h, so this period runs from 90 minutes ago to now and covers the
        // event's last hour.
        val overlap = answer { period.checkForOverlapping("${now - 5_400_000L}", "$now", it) } as ReadableMap
        assertEquals(start.toDouble(), overlap.getDouble("start_date_time"), 0.0)
        // The period runs from 24 h ago to 23 h ago and ends 21 hours before the event starts, so
        // nothing overlaps.
        assertNull(answer { period.checkForOverlapping("${now - 86_400_000L}", "${now - 82_800_000L}", it) })
        assertTrue((answer { period.checkForOverlapping("yesterday", null, it) } as String).startsWith("rejected:"))
    }
}
