package com.garbenor.migraineapp.util

import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.reactnative.module.RNFeatureHandler
import host.JsCall.answer
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The features the console turns on by language, fetched and activated when the Application starts;
 * a key the console doesn't set keeps the in-app default (remote_config_defaults.xml).
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class RemoteConfigTest {

    @Test
    fun theConsoleTurnsOnTheShippedLanguageOnly() {
        assertEquals("en", Locale.getDefault().language)
        assertTrue(RemoteConfig.supportSubscription())
        assertTrue(RemoteConfig.supportPrograms())
        assertTrue(FeatureFlags.isProgramsEnabled())
        assertTrue(RemoteConfig.supportAdvancedReports())
        assertTrue(RemoteConfig.supportSevenDayWeatherForecast())
        assertFalse(RemoteConfig.showCareersButton())
        // What the JS screens ask the features module (NativeFeatureHandler).
        val features = RNFeatureHandler(ReactApplicationContext(RuntimeEnvironment.getApplication()))
        assertEquals(true, answer { features.isMbPlusEnabled(it) })

        val shipped = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMAN)
            assertFalse(RemoteConfig.supportPrograms())
        } finally {
            Locale.setDefault(shipped)
        }
    }
}
