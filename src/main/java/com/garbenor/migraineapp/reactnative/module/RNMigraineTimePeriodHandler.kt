/*
 * Bridges the migraine wizard's period step to React Native, letting JS read and write the start
 * and end times of the event being edited. Each call resolves that event afresh from the
 * foreground activity through the inherited migraineEvent getter, so results depend on which
 * activity is showing. Overlap checks run database lookups on the IO dispatcher, and UI-bound
 * calls are sent to the main thread or the main looper. The SupervisorJob scope keeps one failed
 * coroutine from cancelling the others.
 */
package com.garbenor.migraineapp.reactnative.module

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.garbenor.javax.ws.rs.NotFoundException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.view.wizard.activity.MigrainePeriodWizardStepActivity
import com.garbenor.service.migraine.MigraineServiceFactory
import migraine.wizard.MigraineWizard
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import utils.DateUtils2

class RNMigraineTimePeriodHandler(
    reactContext: ReactApplicationContext
) : RNMigraineWizardHandler(reactContext),
    CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

    override fun getName() = MODULE_NAME

    @ReactMethod
    fun getMigraineEventTimeFields(promise: Promise?) {
        // When there is no current wizard or summary activity, the getter yields null and the
        // promise is rejected rather than resolved with an empty map.
        migraineEvent?.let {
            val timing = MigraineUtil.buildTiming(it)
            promise?.resolve(timing)
        } ?: promise?.reject(NotFoundException("Getting migraine event time: No migraine event found"))
    }

    @ReactMethod
    fun setMigraineEventTimeFields(
        startTimeStr: String,
        endTimeStr: String?,
        startTimeUnsure: Boolean,
        endTimeUnsure: Boolean,
        promise: Promise
    ) {
        val migraine = this.migraineEvent ?: run {
            promise.reject(NotFoundException("Setting migraine event time: No migraine event found"))
            return
        }

        // Both strings carry epoch milliseconds, and toLong throws on text that is not a whole
        // number.
        val startTime = startTimeStr.toLong().let { Calendar.getInstance().apply { timeInMillis = it } }
        val endTime = endTimeStr?.toLong()?.let { Calendar.getInstance().apply { timeInMillis = it } }

        migraine.apply {
            this.startTime = startTime.time
            this.endTime = endTime?.time
            this.startTimeUnsure = startTimeUnsure
            this.endTimeUnsure = endTimeUnsure
            // The offset is taken at the start instant itself, so a daylight-saving shift at that
            // moment is included; the value is in milliseconds, for example 3600000 for UTC+1.
            this.timeZone = TimeZone.getDefault().getOffset(startTime.timeInMillis)
            // With no end time, the end zone is the device's current offset.
            this.endTimeZone = endTime?.let { TimeZone.getDefault().getOffset(it.timeInMillis) }
                ?: DateUtils2.getCurrentTimeZoneOffset()
        }
        // Review mode is switched on only when an end time was supplied, and off for an open-ended
        // event.
        MigraineWizard.getWizard().isReviewMode = endTimeStr != null

        promise.resolve(null)
    }

    @ReactMethod
    fun onStartTimeChanged() {
        // The activity is only touched from the main dispatcher, because it changes UI state.
        launch(Dispatchers.Main) {
            (reactApplicationContext.currentActivity as? MigrainePeriodWizardStepActivity)?.setStartTimeChanged(true)
        }
    }

    @ReactMethod
    fun checkForOverlapping(startTimeStr: String, endTimeStr: String?, promise: Promise?) {
        try {
            val startTime = Date(startTimeStr.toLong())
            // An open-ended event is checked up to the present moment.
            val endTime = endTimeStr?.let { Date(it.toLong()) } ?: Date()

            launch(Dispatchers.IO) {
                try {
                    val diff = MigraineServiceFactory.migraineService.findMigrainesInPeriod(startTime, endTime, false)

                    // Matches with the same clientId as the event being edited are skipped, so an
                    // event never overlaps itself; the first other match wins.
                    val overlappingEvent = diff.firstOrNull {
                        it.clientId != migraineEvent?.clientId
                    }

                    // Resolves with null when no other event falls in the period.
                    promise?.resolve(overlappingEvent?.let { MigraineUtil.buildTiming(it) })
                } catch (e: Exception) {
                    e.printStackTrace()
                    promise?.reject(e)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            promise?.reject(e)
        }
    }

    @ReactMethod
    fun handleNextClick() {
        (reactApplicationContext.currentActivity as? MigrainePeriodWizardStepActivity)
            ?.onNextClicked()
    }

    @ReactMethod
    fun handleBackClick() {
        val activity = reactApplicationContext.currentActivity
        if (activity is MigrainePeriodWizardStepActivity) {
            try {
                // If the direct dispatch throws, the same call is posted to the main looper as a
                // second attempt, and both failures are logged.
                activity.onBackPressedDispatcher.onBackPressed()
            } catch (e: Exception) {
                MainApplication.logger.error(MODULE_NAME, e)
                try {
                    Handler(Looper.getMainLooper()).post {
                        activity.onBackPressedDispatcher.onBackPressed()
                    }
                } catch (e: Exception) {
                    MainApplication.logger.error(MODULE_NAME, e)
                }
            }
        }
    }

    companion object {
        /**
         * JS code looks up this module by this name.
         */
        const val MODULE_NAME = "NativeMigrainePeriodHandler"
    }
}
