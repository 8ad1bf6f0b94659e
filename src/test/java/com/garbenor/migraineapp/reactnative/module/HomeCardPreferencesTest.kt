/*
 * One test builds the main screen and wraps it in a ReactApplicationContext for
 * NativeHomeScreenHandler. It checks the handler's card writes in the settings repository and by
 * reading them back through getCardDisplayPreferences, whose resolve callback stores the map in a
 * local variable.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import host.AppBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen's card preferences: a hidden card is stored hidden; the card settings are saved together. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HomeCardPreferencesTest {
    @get:Rule
    val session = AppBackend.Session()

    @Test
    fun hiddenCardsAndCardSettingsAreStored() {
        AppBackend.signUpAndLogIn("home-${System.nanoTime()}@example.org", "secret1")
        val activity = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        val home = NativeHomeScreenHandler(ReactApplicationContext(activity))

        // Checked under the setting key SHOW_TAYLOR_POLL_CARD; its default of true means false can
        // only come from a stored write.
        home.hideCard("DAILY_POLL")
        assertFalse(SettingsRepositoryFactory.instance.getBoolean("SHOW_TAYLOR_POLL_CARD", true))

        val cards = listOf("PRESSURE_VARIATION_FORECAST", "TREATMENT_MANAGER", "MEDICATION_REMINDERS",
            "DOCTOR_APPOINTMENT", "MB_PLUS", "MIGRAINE_RISK", "TRIGGER_TRACKER", "JOURNEY")
        // Every listed card is set shown except MIGRAINE_RISK.
        home.setCardDisplayPreferences(WritableNativeMap().apply { cards.forEach { putBoolean(it, it != "MIGRAINE_RISK") } })
        var shown: ReadableMap? = null
        // shown is read right after this call, so the check relies on the promise being resolved
        // before getCardDisplayPreferences returns.
        home.getCardDisplayPreferences(PromiseImpl({ shown = it[0] as ReadableMap }, { }))
        cards.forEach { assertEquals(it, it != "MIGRAINE_RISK", shown!!.getBoolean(it)) }

        // Hiding one card after the bulk save turns off only JOURNEY; TRIGGER_TRACKER keeps the
        // true it was saved with.
        home.hideCard("JOURNEY")
        home.getCardDisplayPreferences(PromiseImpl({ shown = it[0] as ReadableMap }, { }))
        assertFalse(shown!!.getBoolean("JOURNEY"))
        assertTrue(shown!!.getBoolean("TRIGGER_TRACKER"))
    }
}
