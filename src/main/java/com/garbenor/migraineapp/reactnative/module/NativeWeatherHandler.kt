/*
 * A React Native bridge module that gives JavaScript the seven-day pressure forecast, the current
 * location name, the measurement system label and several native dialogs. It keeps the last
 * coordinate in memory. That coordinate is seeded from the location source at construction and
 * replaced by the listener registered in init, and any change marks the cached location name
 * stale. Forecast requests resolve a promise with an array of maps keyed date and level, built by
 * prepareData. When no coordinate is known, a location is fetched first on a coroutine. Location
 * picker results arrive through an activity event listener that filters by request code and
 * forwards them to the location handler.
 */
package com.garbenor.migraineapp.reactnative.module

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import app.dialog.ActionDialogFragment
import app.location.ActivityResultHandler
import app.location.LocationActivityHandler
import app.resources.R
import analytics.Analytics
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.module.annotations.ReactModule
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.pressure.DayVariationHelper
import com.garbenor.migraineapp.pressure.PressureBase
import com.garbenor.migraineapp.pressure.PressureDayViewModel
import com.garbenor.migraineapp.reactnative.fragment.ReactHomeContainerFragment
import com.garbenor.migraineapp.util.CityCountryHelper
import com.garbenor.migraineapp.util.MeasurementSystemDialog
import com.garbenor.migraineapp.util.PressureAlertDialog
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.wizard.activity.LocationPickerWeatherActivity
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import di.DependencyInjection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import services.common.Coordinate
import services.common.MeasurementSystem
import toast.ToastUtils
import java.util.Date
import kotlin.coroutines.CoroutineContext

@ReactModule(name = NativeWeatherHandler.MODULE_NAME)
class NativeWeatherHandler(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), CoroutineScope, ActivityResultHandler {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and Dispatchers.Default
     * runs the location fetch in reloadPressureForecast off the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val locationActivityHandler = LocationActivityHandler(reactContext)
    private val locationProvider: LocationSource by DependencyInjection.inject(LocationSource::class.java)
    /**
     * Null means no location is chosen: hasSelectedLocation returns false and getLocationName
     * falls back to the no-location string.
     */
    private var lastCoordinate: Coordinate? = null
    /**
     * When true, the next getLocationName call recomputes the name; setLastCoordinate sets it back
     * to true.
     */
    private var shouldUpdateLocationName = true
    /**
     * Holds the name from the last recomputation and stays empty until getLocationName first runs.
     */
    private var lastKnownLocationName = ""

    init {
        // An adjusted location is cached here and also written back to the location source.
        setOnLocationAdjustedListener {
            setLastCoordinate(it)
            locationProvider.setLocation(it)
        }
        // The location source's last location may be null, which leaves the module with no
        // selected location.
        setLastCoordinate(locationProvider.lastLocation2)
        // The home screen hands the picker's result (its request code) to the React instance.
        reactContext.addActivityEventListener(object : ActivityEventListener {
            override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
                // Results with any other request code are ignored, and onNewIntent does nothing.
                if (requestCode == ReactHomeContainerFragment.REQUEST_CODE) handleActivityResult(resultCode, data)
            }
            override fun onNewIntent(intent: Intent?) {}
        })
    }

    /**
     * Making the module its own CoroutineScope lets the bare launch in reloadPressureForecast run
     * in the supervised Default scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun getName(): String = MODULE_NAME

    /**
     * react native side asks native for pressure forecast
     *
     * returning a list of hashmap with the following keys
     * `date` - the actual date. a [Double] time in milliseconds
     * `level` - the [String] variation level based on the fixed set of enums [services.migraine.pressure.PressureVariationType]
     */
    @ReactMethod
    fun getExistingPressureForecast(promise: Promise?) {
        // Uses variations that were already computed and never fetches a location; an empty list
        // resolves to an empty array.
        val pressureVariations = DayVariationHelper.existingSevenDayPressureVariation()
        prepareData(pressureVariations, promise)
    }

    @ReactMethod
    fun updatePressureForecast(promise: Promise?) {
        // Unlike getExistingPressureForecast, this recomputes the forecast and may fetch a
        // location first.
        reloadPressureForecast(promise)
    }

    /**
     * react native asks native to open the location picker for the last location coordinates
     */
    @ReactMethod
    fun adjustLocation() {
        // The picker opens preset to lastCoordinate, which may be null.
        adjustLocationForCoordinate(lastCoordinate)
    }

    /**
     * react native asks native for location name
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getLocationName(): String {
        // The name is computed at most once per coordinate change; later calls return the cached
        // string. If the helper returns null, the localized no-location text is cached instead.
        if (shouldUpdateLocationName) {
            shouldUpdateLocationName = false
            lastKnownLocationName = CityCountryHelper.getCityCountryString(lastCoordinate) ?: reactApplicationContext.getString(R.string.no_location_selected)
            return lastKnownLocationName
        } else {
            return lastKnownLocationName
        }
    }

    /**
     * react native check for the last location
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun hasSelectedLocation(): Boolean = lastCoordinate != null

    /**
     * react native asks native for the stored measurement system name
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getStoredMeasurementSystemStr(): String {
        // The setting is read under UNIT_OF_MEASUREMENT with METRIC as the default, and a null
        // result also falls back to METRIC.
        val measurementSystem = SettingsRepositoryFactory.instance.getString(
            "UNIT_OF_MEASUREMENT",
            MeasurementSystem.METRIC.toString()
        )?.let { MeasurementSystem.valueOf(it) } ?: MeasurementSystem.METRIC

        // Any system other than METRIC gets the imperial label.
        val measurementSystemStrId = if (measurementSystem == MeasurementSystem.METRIC)
            R.string.measurement_system_metric
        else
            R.string.measurement_system_imperial
        return reactApplicationContext.getString(measurementSystemStrId);
    }

    @ReactMethod
    fun showNoLocationPermissionDialog() {
        // Returns silently when there is no current activity or it is not a FragmentActivity, so
        // JavaScript gets no feedback.
        val activity = reactApplicationContext.currentActivity as? FragmentActivity ?: return

        ActionDialogFragment.twoButtonsDialog(
            text = activity.getString(R.string.location_permission_dialog_message),
            rightButtonText = activity.getString(R.string.location_permission_dialog_positive),
            leftButtonText = activity.getString(R.string.location_permission_dialog_negative),
        ) {
            // The dialog's action callback opens the location picker, just as adjustLocation does.
            adjustLocationForCoordinate(lastCoordinate)
        }.show(activity.supportFragmentManager, null)
    }

    @ReactMethod
    fun openAdjustMetrics() {
        val activity = reactApplicationContext.currentActivity
        if (activity == null || activity !is FragmentActivity) {
            return
        }

        // The system is read before the dialog opens, so the callback compares the choice against
        // the value at open time.
        val currentMeasurementSystem = MeasurementSystem.valueOf(
            SettingsRepositoryFactory.instance.getString(
                "UNIT_OF_MEASUREMENT",
                MeasurementSystem.METRIC.toString()
            ) ?: MeasurementSystem.METRIC.toString()
        )
        MeasurementSystemDialog.show(activity) { measurementSystem ->
            if (measurementSystem != currentMeasurementSystem) {
                // A forecast update is emitted only when the user picks a different system, for
                // example METRIC to IMPERIAL, so an unchanged choice causes no reload.
                sendUpdateForecastEvent()
            }
        }
    }

    @ReactMethod
    fun openWeatherAlertSetting() {
        val activity = reactApplicationContext.currentActivity
        if (activity == null || activity !is FragmentActivity) {
            return
        }
        // The analytics event is sent before the dialog opens; the dialog's callback does nothing.
        Analytics.sendEventToAnalytics(activity, "pressure-home-card-adjust-alert-clicked")
        PressureAlertDialog.show(activity) { }
    }

    /**
     * Implements ActivityResultHandler by delegating to the location handler.
     */
    override fun handleActivityResult(requestCode: Int, data: Intent?) {
        locationActivityHandler.handleActivityResult(requestCode, data)
    }

    /**
     * reload the pressure forecast for the last known location, fetching a location if there is none
     */
    private fun reloadPressureForecast(promise: Promise?) {
        // With a known coordinate the forecast starts at once on the caller's thread; otherwise a
        // coroutine fetches a location first.
        lastCoordinate?.let { coordinate ->
            updateForecast(coordinate, promise)
        } ?: launch {
            val coordinate = locationProvider.fetchLocation()
            coordinate?.let {
                // Storing the fetched coordinate lets later reloads skip the fetch and makes the
                // location name recompute.
                setLastCoordinate(coordinate)
                updateForecast(coordinate, promise)
            } ?: run {
                // When no location is available the promise is rejected, and a long toast is
                // posted to the UI thread because this coroutine runs on a Default thread. The
                // toast appears only if a foreground activity exists.
                promise?.reject("Location setting is off")
                MainApplication.getForegroundActivity()?.apply {
                    runOnUiThread { showToast(this, R.string.location_unavailable, Toast.LENGTH_LONG) }
                }
            }
        }
    }

    private fun updateForecast(coordinate: Coordinate, promise: Promise?) {
        // The current activity passed here may be null, and the last argument is always null.
        DayVariationHelper.sevenDayVariation(
            reactApplicationContext.currentActivity, coordinate,
            object : PressureBase {
                override fun onVariationsReady(pressureDayViewModels: MutableList<Any?>) {
                    // If React has no current activity when the variations arrive, only a toast is
                    // shown and the promise is neither resolved nor rejected.
                    if (reactApplicationContext.currentActivity == null) {
                        MainApplication.getForegroundActivity()?.apply {
                            showToast(this, R.string.location_unavailable, Toast.LENGTH_LONG)
                        }
                        return
                    }
                    // The untyped list is cast to PressureDayViewModel elements before conversion.
                    prepareData(pressureDayViewModels as List<PressureDayViewModel>, promise)
                }
            }, null
        )
    }

    private fun prepareData(
        data: List<PressureDayViewModel>,
        promise: Promise?
    ) {
        // Each day becomes a map such as date 1000.0 for a day at 1000 ms, with level set to the
        // variation type's string or null. The time is sent as a Double because the bridge map has
        // no long type.
        val array: WritableArray = WritableNativeArray()
        data.forEach { date ->
            val map: WritableMap = WritableNativeMap()
            map.putDouble(KEY_DATE, date.day.timeInMillis.toDouble())
            map.putString(KEY_LEVEL, date.variationType?.toString())
            array.pushMap(map)
            Logger.log("date: ${date.day.timeInMillis.toDouble()}")
            Logger.log("level: ${date.variationType?.name}")
        }

        // With a null promise the array is built and logged but goes nowhere.
        promise?.resolve(array)
    }

    private fun adjustLocationForCoordinate(coordinate: Coordinate?) {
        val currentScreenActivity: Activity? = reactApplicationContext.currentActivity
        // The picker can only be opened from MainScreenActivity; on any other screen the call does
        // nothing.
        if (currentScreenActivity !is MainScreenActivity) {
            return
        }
        val fm = currentScreenActivity.supportFragmentManager
        // The home container is looked up among the nav host's child fragments and is null if it
        // is not currently added.
        val navHostFragment = fm.findFragmentById(R.id.navHostId)
        val childFm = (navHostFragment as? NavHostFragment)?.childFragmentManager
        val homeFragment = childFm?.fragments?.filterIsInstance<ReactHomeContainerFragment>()?.firstOrNull()
        // The start intent carries the current time in milliseconds and the possibly null
        // coordinate.
        val intent = LocationPickerWeatherActivity.createStartIntent(
            currentScreenActivity,
            Date().time,
            coordinate
        )
        // Routing through the home fragment ties into the request-code filter in init. A plain
        // startActivity offers no result path back to this module.
        if (homeFragment != null) {
            homeFragment.handleIntent(intent)
        } else {
            currentScreenActivity.startActivity(intent)
        }
    }

    /**
     * send an event to update the pressure forecast
     */
    fun sendUpdateForecastEvent() {
        // Called from openAdjustMetrics after the measurement system changes, and callable from
        // other native code.
        locationActivityHandler.emitPressureForecastUpdate()
    }

    /**
     * The init block registers the module's own location listener through this method.
     */
    fun setOnLocationAdjustedListener(listener: ActivityResultHandler.LocationCallback) {
        locationActivityHandler.setListener(listener)
    }

    private fun setLastCoordinate(coordinate: Coordinate?) {
        // Any coordinate change, including to null, invalidates the cached location name.
        lastCoordinate = coordinate
        shouldUpdateLocationName = true
    }

    /**
     * The default is short, but every caller in this module passes LENGTH_LONG.
     */
    private fun showToast(context: Context, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        ToastUtils.getToastInstance(context, resId, duration).show()
    }

    companion object {
        private const val KEY_DATE = "date"
        private const val KEY_LEVEL = "level"
        /**
         * The name JavaScript uses to look up the module, shared by the annotation and getName.
         */
        private const val MODULE_NAME = "NativeWeatherHandler"
    }
}
