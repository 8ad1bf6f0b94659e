package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import host.AppBackend
import host.JsCall.answer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The preventive medication screen's calls (NativePreventiveMedicationHandler). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PreventiveMedicationHandlerTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun aCreatedMedicationIsListedOneWithoutANameIsRefused() {
        AppBackend.signUpAndLogIn("preventive-${System.nanoTime()}@example.org", "secret1")
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(AppBackend.activity())
        val screen = NativePreventiveMedicationHandler(context)

        val props = WritableNativeMap().apply {
            putString("name", "Propranolol")
            putString("strength", "40")
            putString("unit", "mg")
            putString("form", "ORAL")
        }
        val created = answer { screen.createPreventiveMedication(props, it) } as ReadableMap
        assertEquals(40.0, created.getDouble("strength"), 0.0)
        val listed = answer { screen.loadPreventiveMedicationList(it) } as ReadableArray
        assertEquals(listOf(created.getString("clientId")), (0 until listed.size()).map { listed.getMap(it)!!.getString("clientId") })
        // Suggested from what the server holds, with the form, strength and unit given.
        var suggested: Any? = null
        assertTrue(AppBackend.await { suggested = answer { screen.loadSuggestedMedicationList(it) }; (suggested as? ReadableArray)?.size() == 1 })
        val suggestion = (suggested as ReadableArray).getMap(0)!!
        assertEquals(listOf("Propranolol", "ORAL", 40.0, "mg"), listOf(suggestion.getString("name"), suggestion.getString("form"), suggestion.getDouble("strength"), suggestion.getString("unit")))

        val unnamed = WritableNativeMap().apply { putString("form", "PATCH") }
        assertTrue((answer { screen.createPreventiveMedication(unnamed, it) } as String).startsWith("rejected:"))
    }
}
