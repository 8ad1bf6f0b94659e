/*
 * Exposes a React Native bridge module that gives JavaScript upcoming medication reminders, every
 * medication with its reminder schedule, and the latest doctor share request, and that can open
 * the medication reminders screen. Each React method launches a coroutine on this module's own
 * scope. That coroutine reads from the migraine service or the report sharing repository, converts
 * the result into WritableNativeMap or WritableNativeArray values and, when a promise was passed,
 * settles it. The reminder data path and the navigation path share one lookup,
 * getNextMedicationReminder. Times cross the bridge as epoch milliseconds, paired with a timezone
 * offset in milliseconds.
 */
package com.garbenor.migraineapp.reactnative.module

import android.content.Intent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.view.activity.MedicationRemindersListActivity
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.migraine.MigraineServiceFactory
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import services.common.Tuple
import services.medication.MonthlyReminder
import services.medication.WeeklyReminder
import services.migraine.MedicationIntake
import services.garvodor.DoctorShareRequest
import di.DependencyInjection

/**
 * Registered with React Native under MODULE_NAME and acts as its own CoroutineScope, so every
 * launch below runs under coroutineContext.
 */
class NativeDoctorAndTreatmentHandler(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), CoroutineScope {

    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * The context holds no Job, so each launch starts an independent coroutine on the IO thread
     * pool.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    internal val reportSharingRepository: ReportSharingRepository by DependencyInjection.inject(
        ReportSharingRepository::class.java
    )

    /**
     * Resolves with null when there is no upcoming reminder or the lookup failed, so JavaScript
     * cannot tell those two cases apart.
     */
    @ReactMethod
    @Deprecated("")
    fun getTreatmentReminder(promise: Promise?) {
        launch {
            val treatmentData = prepareTreatmentData()
            promise?.resolve(treatmentData)
        }
    }

    @ReactMethod
    fun gotoMedicationRemindersScreen() {
        launch {
            // Stops silently when no reminder is due or the lookup failed, so no screen opens.
            val medicationIntakeTuple = getNextMedicationReminder()
                ?: return@launch
            val activity = reactApplicationContext.currentActivity
            // Prefers the foreground activity and falls back to the application context; if
            // neither exists, nothing is started.
            val context = activity ?: MainApplication.getContext() ?: return@launch
            val intent = MedicationRemindersListActivity.createIntent(
                context,
                medicationIntakeTuple.key,
                medicationIntakeTuple.value as ArrayList<MedicationIntake>,
                "medication-card-click-view-all"
            )
            // Starting from a non-activity context requires a new task
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

            // The slide transition is applied only when an activity started the screen.
            activity?.apply {
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }
        }
    }

    /**
     * Returns the next reminder time at or after now as the key, and the intakes due at that time
     * as the value.
     */
    private suspend fun getNextMedicationReminder(): Tuple<Date, List<MedicationIntake>>? {
        return withContext(Dispatchers.IO) {
            try {
                val migraineService = MigraineServiceFactory.migraineService
                return@withContext migraineService.getNextMedicationReminder(Date())
            } catch (exception: Exception) {
                // Cancellation is rethrown so coroutine cancellation still propagates instead of
                // being logged as an error.
                if (exception is CancellationException) {
                    throw exception
                }

                // Any other failure is logged and turned into null, the same result as having no
                // reminder.
                MainApplication.logException(TAG, exception)
                return@withContext null
            }
        }
    }

   @ReactMethod
    fun getDataForMigration(promise: Promise?) {
        launch(Dispatchers.IO) {
            try {
                val migraineService = MigraineServiceFactory.migraineService
                // A null result makes the !! below throw, which the catch turns into a promise
                // rejection.
                val medList = migraineService.getMedicationsWithReminders()
                val resultArray: WritableArray = WritableNativeArray()
                for (med in medList!!) {
                    val resultMap: WritableMap = WritableNativeMap()
                    val remindersArray: WritableArray = WritableNativeArray()
                    // Each medication becomes a map of id, name, unit, strength, form,
                    // firstUseDate and a reminders array.
                    resultMap.putString("id", med.clientId)
                    resultMap.putString("name", med.name)
                    resultMap.putString("unit", med.unit)
                    resultMap.putDouble("strength", med.strength)
                    resultMap.putString("form", med.form.name)
                    // firstUseDate is sent as a long in epoch milliseconds.
                    resultMap.putLong("firstUseDate", med.firstUseDate.time)
                    for (medRem in med.medicationReminders) {
                        val medReminder: WritableMap = WritableNativeMap()
                        val rem = medRem.reminder
                        medReminder.putLong("id", medRem.id)

                        val dose = medRem.dose
                        // A missing dose is sent as 0.0, so JavaScript always receives a number.
                        medReminder.putDouble("dose", dose ?: 0.0)

                        medReminder.putString("type", rem.reminderType.name)
                        medReminder.putInt("hour", rem.hour)
                        medReminder.putInt("minute", rem.minute)
                        // Weekly reminders add dayOfWeek, and monthly ones add dayOfWeek plus
                        // weekNumber. Any other type carries only type, hour and minute.
                        if (rem is WeeklyReminder) {
                            medReminder.putString("dayOfWeek", rem.dayOfWeek.name)
                        } else if (rem is MonthlyReminder) {
                            medReminder.putString("dayOfWeek", rem.dayOfWeek.name)
                            medReminder.putInt("weekNumber", rem.weekNumber)
                        }

                        remindersArray.pushMap(medReminder)
                    }
                    resultMap.putArray("reminders", remindersArray)
                    resultArray.pushMap(resultMap)
                }
                // Logs the whole serialized result, including medication names.
                Logger.log("result: $resultArray")
                promise?.resolve(resultArray)
            } catch (exception: Exception) {
                MainApplication.logException(TAG, exception)
                // Any failure while reading or building the data rejects with the code
                // GET_ALL_REMINDERS.
                promise?.reject("GET_ALL_REMINDERS", "Failed to get reminders info", exception)
            }
        }
    }

   @ReactMethod
    fun getLatestDoctorShareRequest(promise: Promise?) {
       launch {
           // Look for requests starting from one minute ago
           val doctorShareRequest = withContext(Dispatchers.IO) {
               // The search starts 60_000 ms before now. For example, at 10:00:00 it finds
               // requests from 09:59:00 onward, so a request that has only just passed is still
               // returned.
               reportSharingRepository.findNexDoctorShareRequest(Date(Date().time.minus(60_000)))
           }

           // Resolves with an explicit null when there is no request, rather than leaving the
           // promise pending.
           if (doctorShareRequest == null) {
               promise?.resolve(null)
           }
           else {
               promise?.resolve(prepareDoctorShareRequestData(doctorShareRequest))
           }
       }
   }

    companion object {
        const val MODULE_NAME = "NativeDoctorAndTreatmentHandler"
        const val KEY_DOCTOR_SHARE_REQUEST_ID = "doctorShareRequestId"
        const val KEY_DOCTOR_NAME = "doctorName"
        const val KEY_MEDICATION = "medication"
        const val KEY_DATETIME = "datetime"
        const val KEY_TIMEZONE = "timezone"
        private val TAG = NativeDoctorAndTreatmentHandler::class.java.simpleName

    }

    /**
     * Builds the map from the request's id, doctor name and appointment time, with the time sent
     * as a double in epoch milliseconds.
     */
    internal fun prepareDoctorShareRequestData(doctorShareRequestEntity: DoctorShareRequest): WritableMap {
        val data = WritableNativeMap().apply {
            putString(KEY_DOCTOR_SHARE_REQUEST_ID, doctorShareRequestEntity.id)
            putString(KEY_DOCTOR_NAME, doctorShareRequestEntity.doctorFullName)
            putDouble(
                KEY_DATETIME,
                doctorShareRequestEntity.doctorAppointmentTime.toInstant().toEpochMilli()
                    .toDouble()
            )

            // TimeZone.getTimeZone falls back to GMT for an unrecognized ID, which gives an offset
            // of 0.
            val timezone = TimeZone.getTimeZone(doctorShareRequestEntity.userTimezone)
            // rawOffset leaves out daylight saving time. For example, a UTC+1 zone yields
            // 3_600_000 even in summer.
            putInt(KEY_TIMEZONE, timezone.rawOffset)
        }

        return data
    }

    /**
     * Produces one map per intake due at the next reminder time, and returns null when there is no
     * reminder.
     */
    private suspend fun prepareTreatmentData(): WritableArray? {
        return withContext(Dispatchers.IO) {
            val medReminder = getNextMedicationReminder()
                ?: return@withContext null
            var data = WritableNativeArray().apply {
                // Every entry shares the same reminder time and offset, since all the intakes fall
                // due together.
                val datetime = medReminder.key.time.toDouble()
                // Unlike rawOffset above, getOffset includes daylight saving time, and it is taken
                // at the current instant rather than at the reminder time.
                val timezoneOffset = TimeZone.getDefault()
                    .getOffset(Calendar.getInstance().getTimeInMillis())

                medReminder.value.forEach { medIntake ->
                    pushMap(
                        WritableNativeMap().apply {
                            // The medication text is the intake's full description, localized to
                            // the device's default locale.
                            putString(
                                KEY_MEDICATION,
                                medIntake.getFullDescription(Locale.getDefault())
                            )
                            putDouble(KEY_DATETIME, datetime)
                            putInt(KEY_TIMEZONE, timezoneOffset)
                        }
                    )
                }
            }
            return@withContext data
        }
    }

}
