/*
 * Logs a fresh user in, resumes a React context with the host activity and asks RNProgramsHandler
 * for program cards through JsCall.answer, which returns what the promise callback received. Cards
 * for a type come back as an array of one-entry maps, from card id to card JSON. An unknown type
 * yields an empty array, and an unknown id resolves to null.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import host.AppBackend
import host.JsCall.answer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The program screens' cards (NativeProgramHandler), served by the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ProgramsHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun programCardsComeByTypeHighestSortOrderFirstAndById() {
        AppBackend.signUpAndLogIn("programs-${System.nanoTime()}@example.org", "secret1")
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(AppBackend.activity())
        // onHostResume runs before the handler is built, so the context already has a current
        // activity when the handler is created.
        val programs = RNProgramsHandler(context)

        val details = answer { programs.getCardsByType("program_detail", it) } as ReadableArray
        // single() fails if a map holds more or fewer than one entry, so this also checks the
        // one-card-per-map shape.
        val cards = (0 until details.size()).map { details.getMap(it)!!.toHashMap().entries.single() }
        assertEquals(listOf("301", "401"), cards.map { it.key })
        val first = JSONObject(cards[0].value as String)
        assertEquals("Sleep routine", first.getString("title"))
        assertEquals(2, first.getInt("sortOrder"))
        assertEquals(0, (answer { programs.getCardsByType("no_such_type", it) } as ReadableArray).size())

        assertEquals("Tonight", JSONObject(answer { programs.getCardById("302", it) } as String).getString("title"))
        assertNull(answer { programs.getCardById("999", it) })
        // Card 302 is found by id although it is not in the program_detail list, and the service
        // reports 301 and 302 as program 3's entries.
        assertEquals(listOf("301", "302"), AppBackend.service.getProgramInfoByProgramId(3).map { it.id })
    }
}
