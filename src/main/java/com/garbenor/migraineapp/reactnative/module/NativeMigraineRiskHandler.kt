/*
 * Answers JavaScript requests for migraine risk. Each call launches a coroutine that fetches the
 * device location, asks the migraine service for risk entries from now to a horizon set by
 * subscription status, turns up to that many entries into maps of date and level, and resolves the
 * promise with the array. If the risk fetch throws, the promise resolves with an empty array.
 * Errors other than connection or service-unavailable ones are also reported through ErrorHandler
 * on the main thread. Both exported methods follow this same path.
 */
package com.garbenor.migraineapp.reactnative.module

import app.resources.R
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.javax.ws.rs.ServiceUnavailableException
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.extensions.isOnline
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.MigraineServiceFactory
import services.migraine.pressure.PressureVariationType
import services.common.ConnectionException
import services.common.Coordinate
import services.migraine.risk.Risk
import utils.DateUtils2
import org.koin.java.KoinJavaComponent
import java.util.Calendar
import java.util.Date
import java.util.Objects
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NativeMigraineRiskHandler(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), CoroutineScope {
    private val locationProvider: LocationSource by KoinJavaComponent.inject(LocationSource::class.java)
    /**
     * The context holds no Job, so coroutines launched here have no parent and nothing in this
     * module cancels them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun getExistingMigraineRisk(promise: Promise?) {
        updateMigraineRisk(promise)
    }

    @ReactMethod
    fun updateMigraineRisk(promise: Promise?) {
        launch {
            // An exception thrown here is outside the catch in prepareRiskData, so the promise is
            // then left unresolved.
            val coordinate = locationProvider.fetchLocation()
            val data = prepareRiskData(coordinate)
            resolveData(promise, data)
        }
    }

    /**
     * The range runs from the current time to dayLimit × 24 hours later. For example, a subscriber
     * asks for 7 × 24 = 168 hours ahead, and any other user for 48.
     */
    internal suspend fun fetchRiskData(coordinate: Coordinate?) : List<Risk>? {
        return withContext(Dispatchers.IO) {
            val migraineService = MigraineServiceFactory.migraineService
            val userId = migraineService.userId
            val start: Calendar = Calendar.getInstance()
            val startDate = DateUtils2.getDateInUTC(start)

            // The same calendar is moved forward to the last day of the range
            val endDate: Date = getDateOfLastDayInUTC(start)
            migraineService.findRisk(userId, coordinate, startDate, endDate)
        }
    }

    /**
     * Changes the given calendar in place, so the caller must take its start date before calling
     * this.
     */
    private fun getDateOfLastDayInUTC(calendar: Calendar) : Date {
        calendar.add(Calendar.HOUR, dayLimit * 24)
        return DateUtils2.getDateInUTC(calendar)
    }

    /**
     * This is evaluated on every read, so the request range and the loop cap in prepareRiskData
     * each check subscription status separately.
     */
    private val dayLimit: Int
        private get() = if (SubscriptionHandlerProvider.subscriptionHandler.isSubscribed()) {
            SEVEN_DAY_LIMIT
        } else {
            TWO_DAY_LIMIT
        }

    private fun getMockedData(promise: Promise) : WritableArray {
        val todayMap: WritableMap = WritableNativeMap()
        todayMap.putDouble(KEY_DATE, Date().time.toDouble())
        todayMap.putString(KEY_LEVEL, PressureVariationType.PRESSURE_VARIATION_LOW.toString())

        val tomorrowMap: WritableMap = WritableNativeMap()
        tomorrowMap.putDouble(KEY_DATE, (Date().time + 24L * 60L * 60L * 1000L).toDouble())
        tomorrowMap.putString(KEY_LEVEL, PressureVariationType.PRESSURE_VARIATION_STRONG.toString())

        val data: WritableArray = WritableNativeArray()
        data.pushMap(todayMap)
        data.pushMap(tomorrowMap)
        return data
    }

    private fun logData(risk: Risk?) {
        val start = risk?.timestamp?.let { Date(it) }
        Objects.toString(start)
        risk?.timestamp
        risk?.migraineRisk
    }

    /**
     * The result is empty when the fetch throws or returns null, so this path always produces an
     * array for the promise.
     */
    private suspend fun prepareRiskData(coordinate: Coordinate?): WritableArray {
        return withContext(Dispatchers.IO) {
            val data: WritableArray = WritableNativeArray()
            val riskData = withContext(Dispatchers.IO) {
                try {
                    return@withContext fetchRiskData(coordinate)
                } catch (e: Exception) {
                    // Connection problems are not reported to the user
                    if (e !is ConnectionException && e !is ServiceUnavailableException) {
                        val activity = reactApplicationContext.currentActivity
                        // An error is reported when there is no current activity or the activity
                        // is online. A failure while an activity reports offline stays silent.
                        if (activity == null || activity.isOnline()) {
                            // This is launched without waiting, so the fetch falls through to null
                            // at once while the report runs on the main thread.
                            CoroutineScope(Dispatchers.Main).launch {
                                ErrorHandler.handleError(
                                    reactApplicationContext,
                                    e,
                                    true,
                                    reactApplicationContext.getString(R.string.riskErrorMessage)
                                )
                            }
                        }
                    }
                }
                // Reached only after a caught exception, because a successful fetch returns from
                // the block above.
                null
            }
            riskData?.let {
                // Pushes up to dayLimit entries, taken in list order from index 0.
                for (i in 0 until minOf(dayLimit, riskData.size)) {
                    val dayMap: WritableMap = WritableNativeMap()
                    val risk = riskData[i]
                    // For example, a non-subscriber given 5 entries gets min(2, 5) = 2 maps. The
                    // timestamp and the numeric risk are both stored as doubles.
                    dayMap.putDouble(KEY_DATE, risk.timestamp.toDouble())
                    dayMap.putDouble(KEY_LEVEL, risk.migraineRisk.toDouble())
                    logData(riskData[i])
                    data.pushMap(dayMap)
                }
            }
            data
        }
    }

    private fun resolveData(promise: Promise?, data: WritableArray) {
        promise?.resolve(data)
    }

    companion object {
        private val TAG = NativeMigraineRiskHandler::class.java.simpleName

        const val MODULE_NAME = "NativeMigraineRiskHandler"
        const val KEY_DATE = "date"
        const val KEY_LEVEL = "level"

        /**
         * These day counts set both how far ahead risk is requested and how many entries are
         * passed to JavaScript.
         */
        private const val SEVEN_DAY_LIMIT = 7
        private const val TWO_DAY_LIMIT = 2
    }

}
