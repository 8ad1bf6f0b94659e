package com.garbenor.migraineapp.view.activity

import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import app.resources.R
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.garbenor.migraineapp.command.CommandFactory
import com.garbenor.migraineapp.reactnative.module.NativeWeatherHandler
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.service.geolocation.dao.LocationSource
import com.github.mikephil.charting.charts.LineChart
import host.AppBackend
import host.Views
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import services.common.Coordinate

/**
 * Weather forecast screen: its pressure page charts the hourly pressure of the forecast the home
 * screen loaded (for the stored location, from the stand-in's typical day of the nearest place).
 * The screen is opened by name, as a deep link with screen=PressureDetailScreen opens it; its menu
 * sets the pressure alert.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class WeatherForecastScreenTest {
    @get:Rule
    val session = AppBackend.Session()

    private fun charts(view: View): List<LineChart> = when (view) {
        is LineChart -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { charts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pressurePageChartsTheForecastHours() {
        AppBackend.signUpAndLogIn("forecast-${System.nanoTime()}@example.org", "secret1")
        val main = Robolectric.buildActivity(MainScreenActivity::class.java).setup().get()
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.onHostResume(main)
        // Berlin, a place of the stand-in's data file
        KoinJavaComponent.get<LocationSource>(LocationSource::class.java).setLocation(Coordinate(52.5, 13.4))
        var loaded = false
        NativeWeatherHandler(context).updatePressureForecast(PromiseImpl({ loaded = true }, { }))
        assertTrue(AppBackend.await { loaded })

        CommandFactory.instance.commandFromUriString(main, "garbenor://migraineapp?screen=PressureDetailScreen")!!.execute()
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.first { it.getStringExtra("screen") == "PressureDetailScreen" }
        assertEquals(WeatherForecastActivity::class.java.name,
            main.packageManager.resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name)
        val screen = Robolectric.buildActivity(WeatherForecastActivity::class.java, opened).setup().get()
        assertTrue(AppBackend.await { charts(screen.window.decorView).firstOrNull()?.data?.entryCount ?: 0 > 0 })
        // the forecast's hours: today's start and the 47 after it
        assertEquals(48, charts(screen.window.decorView).first().data.entryCount)

        // the screen's menu sets the pressure alert: its first row opens the alert's sheet, whose
        // switch turns the alert over and Confirm stores it
        val alertWas = AppBackend.service.pressureAlert.isEnabled
        Views.tap(screen.findViewById(R.id.settings_button))
        assertTrue(Views.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rowMessage)?.isShown == true })
        Views.tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.rowMessage).parent as View)
        assertTrue(Views.await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm_button)?.isShown == true })
        Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.toggle))
        Views.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button))
        assertEquals(!alertWas, AppBackend.service.pressureAlert.isEnabled)
    }
}
