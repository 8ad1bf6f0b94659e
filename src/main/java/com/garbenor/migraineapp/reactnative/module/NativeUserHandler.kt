/*
 * Exposes the current user's profile and latest migraine to React Native JavaScript as
 * promise-based methods. Each method reads state from the shared MigraineService and resolves a
 * promise. Login-gated methods resolve null or an empty map unless no login is required.
 * prepareData gathers profile, the latest migraine, its attached sleep event and its weather into
 * one map whose keys are the companion constants. The same migraine selection is used throughout:
 * the ongoing migraine if there is one, else the last recorded one.
 */
package com.garbenor.migraineapp.reactnative.module

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.javax.ws.rs.NotFoundException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.CreationDateUtils
import com.garbenor.migraineapp.util.writableMapOf
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.WizardStepNames
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.migraine.loadAndAttachSleepEvent
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.LoginRequirement
import services.common.Weather
import services.event.Event
import services.migraine.MigraineEvent
import services.migraine.Patient

/**
 * The class is itself the CoroutineScope for its launch calls, so the blocking service work runs
 * off the bridge thread.
 */
class NativeUserHandler(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
    CoroutineScope {
    /**
     * The context is only a dispatcher with no Job, so the coroutines launched here have no parent
     * scope that could cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    @ReactMethod
    fun getServerConfigs(promise: Promise) {
        // Resolves the stored USER_CONFIG string, or an empty string when nothing is stored under
        // that key.
        promise.resolve(SettingsRepositoryFactory.instance.getString("USER_CONFIG", ""))
    }

    @ReactMethod
    fun getFirstName(promise: Promise?) {
        val migraineService = MigraineServiceFactory.migraineService
        // Profile data is withheld with a null result while any login requirement other than NONE
        // is pending.
        if (migraineService.currentLoginRequirement() !== LoginRequirement.NONE) {
            promise?.resolve(null)
            return
        }
        val userProfile = migraineService.userProfile
        promise?.resolve(userProfile?.firstName)
    }

    @ReactMethod
    fun getAccountDateCreation(promise: Promise) {
        // Runs on the IO dispatcher because finding the oldest creation date is done off the
        // calling thread.
        launch(Dispatchers.IO) {
            promise.resolve(CreationDateUtils.getOldestCreationDate())
        }
    }

    @ReactMethod
    fun updateLastMigraineShareableStatus(isShareable: Boolean, promise: Promise?) {
        launch {
            try {
                // A null result means there was no migraine to update, so the promise is rejected
                // with NotFoundException instead of being resolved.
                val lastMigraine = updateShareableStatus(isShareable)
                if (lastMigraine != null) {
                    promise?.resolve("")
                } else {
                    promise?.reject(NotFoundException("There is no last migraine!"))
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine ends as cancelled; any other failure
                // is logged and passed to JavaScript as a rejection.
                if (e is CancellationException) throw e
                MainApplication.logException(TAG, e)
                promise?.reject(e)
            }
        }
    }

    @ReactMethod
    fun getIsMigraineOngoing(promise: Promise?) {
        val migraineService = MigraineServiceFactory.migraineService
        // Ongoing means the chosen event has no end time; with no migraine at all the result is
        // false.
        val event: Event<*>? = migraineService.lastOngoingMigraine ?: migraineService.lastMigraine
        promise?.resolve(event != null && event.endTime == null)
    }

    @ReactMethod
    fun getMigraineDuration(promise: Promise?) {
        val migraineService = MigraineServiceFactory.migraineService
        val lastMigraine: MigraineEvent? = migraineService.lastOngoingMigraine ?: migraineService.lastMigraine
        // Resolves 0.0 when there is no migraine; see countDurationInSecond for the two other
        // cases.
        promise?.resolve(countDurationInSecond(migraineService, lastMigraine))
    }

    @ReactMethod
    fun getUserGender(promise: Promise?) {
        try {
            val migraineService = MigraineServiceFactory.migraineService
            if (migraineService.currentLoginRequirement() !== LoginRequirement.NONE) {
                promise?.resolve(null)
                return
            }
            // A missing profile resolves null instead of passing null on to initGender.
            val userProfile = migraineService.userProfile ?: run {
                promise?.resolve(null)
                return
            }
            promise?.resolve(initGender(userProfile))
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            MainApplication.logException(TAG, e)
            promise?.resolve(null)
        }
    }

    @ReactMethod
    fun getUserCurrentState(promise: Promise?) {
        launch {
            val migraineService = MigraineServiceFactory.migraineService

            if (migraineService.currentLoginRequirement() !== LoginRequirement.NONE) {
                promise?.resolve(writableMapOf())
                return@launch
            }

            // prepareData switches to the IO dispatcher itself, so the map is resolved once all
            // its reads have completed.
            val result = prepareData()
            promise?.resolve(result)
        }
    }

    /**
     * Builds the full state map for the current user. Absent values are written as null or 0.0,
     * and the server id and shareable keys are left out when those values are absent.
     */
    suspend fun prepareData(): WritableMap = withContext(Dispatchers.IO) {
        val migraineService = MigraineServiceFactory.migraineService

        val lastMigraine: MigraineEvent? = migraineService.lastOngoingMigraine ?: migraineService.lastMigraine

        // A failure to read the profile is treated as having no patient, so the remaining fields
        // are still filled.
        val patient = try {
            migraineService.userProfile
        } catch (e: Exception) {
            null
        }

        // The sleep event is attached before the completion ratio is computed, and that ratio
        // reads the same event object.
        lastMigraine?.let { loadAndAttachSleepEvent(it) }

        // Weather is looked up only when there is a migraine. A lookup failure is recorded as no
        // weather, which only changes the hasWeather flag passed to the completion ratio.
        val weather: Weather? = lastMigraine?.let {
            try {
                migraineService.findWeather(lastMigraine)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
        }

        val result = WritableNativeMap()

        result.putString(KEY_CLIENT_ID, patient?.clientId)
        result.putString(KEY_USER_NAME, patient?.firstName)
        result.putString(KEY_GENDER, initGender(patient))

        result.putBoolean(
            KEY_IS_MIGRAINE_ONGOING,
            (lastMigraine != null && lastMigraine.endTime == null)
        )
        // The duration is sent as a double of seconds with fractions kept, e.g. 1500 ms gives 1.5.
        result.putDouble(KEY_DURATION_IN_SECONDS, countDurationInSecond(migraineService, lastMigraine))
        result.putDouble(
            KEY_MIGRAINE_PERCENT_COMPLETE,
            countMigrainePercentComplete(patient, lastMigraine, weather != null)
        )

        // WritableMap has no long setter, so the server id is sent as a double.
        if (lastMigraine?.serverId != null) {
            result.putDouble(KEY_MIGRAINE_SERVER_ID, lastMigraine.serverId.toDouble())
        }
        if (lastMigraine?.shareable != null) {
            result.putBoolean(KEY_MIGRAINE_SHAREABLE, lastMigraine.shareable)
        }

        // The written values are read back without being used
        result.getString(KEY_USER_NAME)
        result.getString(KEY_GENDER)
        result.getBoolean(KEY_IS_MIGRAINE_ONGOING)
        result.getDouble(KEY_DURATION_IN_SECONDS)
        result.getDouble(KEY_MIGRAINE_PERCENT_COMPLETE)
        result.getString(KEY_CLIENT_ID)

        result;
    }

    /**
     * Sets the flag on the chosen migraine and saves it through recordMigraineEvent. The event is
     * returned, or null when there was none to update.
     */
    private suspend fun updateShareableStatus(isShareable: Boolean): MigraineEvent? = withContext(Dispatchers.IO) {
        val migraineService = MigraineServiceFactory.migraineService

        val lastMigraine: MigraineEvent? = migraineService.lastOngoingMigraine ?: migraineService.lastMigraine

        if (lastMigraine != null) {
            lastMigraine.shareable = isShareable
            migraineService.recordMigraineEvent(lastMigraine)
        }

        lastMigraine
    }

    private fun countDurationInSecond(migraineService: MigraineService, migraine: MigraineEvent?): Double {
        return when {
            migraine == null -> 0.0
            // For an ongoing migraine this is the time since its start, e.g. a start 90,000 ms ago
            // gives 90.0. For an ended one it is the time since the service's migraine-free start
            // time.
            migraine.endTime == null -> (System.currentTimeMillis() - migraine.startTime.time) / 1000.0
            else -> (System.currentTimeMillis() - migraineService.migraineFreeStartTime) / 1000.0
        }
    }

    private fun countMigrainePercentComplete(
        patient: Patient?,
        event: MigraineEvent?,
        hasWeather: Boolean
    ): Double {
        // Only an ongoing migraine has a completion value; a missing or ended one gives 0.0.
        if (null == event || event.endTime != null) return 0.0


        val wizardSteps = RemoteConfig.getPatientWizardSteps(patient)
        // The ratio depends on the wizard steps configured for this patient, on the event's own
        // data and on whether weather was found.
        val completionRatio = WizardStepNames.getCompletionRatio(wizardSteps, event, hasWeather)

        val decimalFormat = NumberFormat.getNumberInstance(Locale.US) as DecimalFormat
        decimalFormat.applyPattern("#.##")
        // CEILING with the two-decimal pattern rounds any fraction upwards, e.g. 0.331 becomes
        // "0.34" and 1.0 becomes "1".
        decimalFormat.roundingMode = RoundingMode.CEILING
        val formattedCompletionRatio = decimalFormat.format(completionRatio)

        // The text is parsed back into a double, so the value sent has at most two decimal places.
        return formattedCompletionRatio.replace(",", ".").toDouble()
    }

    private fun initGender(patient: Patient?): String? {
        return try {
            // A null patient or a null female flag both give null, not a default gender.
            val isFemale = patient?.female ?: return null
            if (isFemale) "F" else "M"
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A NullPointerException is only printed, while other failures go to the app's
            // exception log.
            if (e is NullPointerException) {
                e.printStackTrace()
            } else {
                MainApplication.logException(TAG, e)
            }
            null
        }
    }

    companion object {
        private val TAG = NativeUserHandler::class.java.simpleName
        /**
         * MODULE_NAME is the name returned by getName, under which JavaScript finds this module;
         * the KEY constants are the field names of the prepareData map.
         */
        const val MODULE_NAME = "NativeUserHandler"
        const val KEY_USER_NAME = "userName"
        const val KEY_GENDER = "gender"
        const val KEY_IS_MIGRAINE_ONGOING = "isMigraineOngoing"
        const val KEY_DURATION_IN_SECONDS = "durationInSeconds"
        const val KEY_MIGRAINE_PERCENT_COMPLETE = "migrainePercentComplete"
        const val KEY_CLIENT_ID = "clientId"
        const val KEY_MIGRAINE_SERVER_ID = "migraineServerId"
        const val KEY_MIGRAINE_SHAREABLE = "isMigraineShareable"
    }

    override fun getName() = MODULE_NAME
}
