/*
 * Turns in-app browser notification data into migraine trigger entities, checks them on the
 * calling thread, then creates them through the migraine service in a background task.
 * handleIntent turns the bundle into a list of string maps. submitTriggers maps each entry to a
 * typed entity and runs the local checks. TriggerSubmitTask then creates each entity in turn.
 * Every outcome is sent as a broadcast against the handler's browser intent: either an error code
 * with the trigger name in its details, or the intent's success intent.
 */
package app.bridge.migraine

import android.content.Context
import com.garbenor.android.common.DeviceInfo
import com.garbenor.android.common.InappBrowserError
import com.garbenor.service.notification.NotificationIntent
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.util.ErrorHandler
import com.garbenor.migraineapp.util.TimeoutAsyncTask
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import services.common.ValidatedEntity
import services.migraine.AttackType
import services.migraine.Medication
import services.migraine.NamedPatientCustomizable
import services.migraine.NamedPatientCustomizableImpl
import services.migraine.PainReliefAction
import services.migraine.PainTrigger
import services.migraine.PatientActivity
import services.migraine.PatientAura
import services.migraine.PatientLocation
import services.migraine.Symptom
import app.resources.R
import app.jsbridge.BridgeUtils

class InappTriggerHandler(context: Context,
                                            hlBrowserIntent: NotificationIntent) : InappBrowserBase(context, hlBrowserIntent) {


    /**
     * Handle Trigger submission
     */
    fun handleIntent() {
        // A null bundle does nothing, and a bundle that is neither a List nor a Map is also
        // ignored.
        val serializable = hlBrowserIntent.notificationBundle
        serializable?.let {
            if (serializable is List<*>) {
                // For a list bundle, the data is read from the request intent's
                // INAPP_NOTIFICATION_BUNDLE_DATA extra rather than from the bundle value itself.
                val serializableExtra = hlBrowserIntent.requestIntent.getSerializableExtra("INAPP_NOTIFICATION_BUNDLE_DATA")
                // The cast is unchecked, so element types are only checked when entries are read.
                val triggerData = serializableExtra as List<Map<String, String>>
                submitTriggers(triggerData)
            } else if (serializable is Map<*, *>) {
                val singleTriggerData = serializable as Map<String, String>
                // A single map is wrapped in a list so that both shapes go through the same
                // submission path.
                submitTriggers(listOf(singleTriggerData))
                return
            }
        }
    }

    /**
     * Create triggers and trigger {@link TriggerSubmitTask}
     *
     * @param triggerData List of maps containing trigger data
     */
    private fun submitTriggers(triggerData: List<Map<String, String>>) {
        // Validation, broadcasts and the task all use the application context, not the handler's
        // own context.
        val context = MainApplication.getAppContext()
        val triggers = ArrayList<NamedPatientCustomizable<*>>()

        for (entry in triggerData) {
            // A missing ITEM_TYPE defaults to "PAIN_TRIGGER"; unknown types are dropped
            // silently. A missing name becomes an empty string.
            val namedPatientCustomizableImpl: NamedPatientCustomizableImpl<*>?

            namedPatientCustomizableImpl = when (entry["ITEM_TYPE"] ?: "PAIN_TRIGGER") {
                "PAIN_TRIGGER" -> PainTrigger<Nothing>(entry["TRIGGER_NAME"] ?: "")
                "MEDICATION" -> Medication(entry["TRIGGER_NAME"] ?: "")
                "PATIENT_LOCATION" -> PatientLocation(entry["TRIGGER_NAME"] ?: "")
                "SYMPTOM" -> Symptom(entry["TRIGGER_NAME"] ?: "")
                "PATIENT_ACTIVITY" -> PatientActivity(entry["TRIGGER_NAME"] ?: "")
                "PAIN_RELIEF_ACTION" -> PainReliefAction(entry["TRIGGER_NAME"] ?: "")
                "PATIENT_AURA" -> PatientAura(entry["TRIGGER_NAME"] ?: "")
                "ATTACK_TYPE" -> AttackType(entry["TRIGGER_NAME"] ?: "")
                else -> null
            }

            // Every kept entity gets a category, which is empty when TRIGGER_CATEGORY is absent.
            namedPatientCustomizableImpl?.let {
                val category = entry["TRIGGER_CATEGORY"]
                it.category = category ?: ""
            }
            namedPatientCustomizableImpl?.let { triggers.add(it) }
        }

        // Validate triggers before submission
        triggers.forEach { trigger ->
            val triggerValidationError = validateTrigger(context, trigger)
            // Validation stops at the first failing trigger. Its error is broadcast and no task
            // starts, so nothing in the batch is submitted, not even triggers that passed.
            triggerValidationError?.let { error ->
                BridgeUtils.sendBroadcastError(
                        context,
                        hlBrowserIntent,
                        error.errorCode,
                        error.errorName,
                        null,
                        null)
                return
            }
        }

        // This point is reached only when every trigger passed. An empty list also reaches it, and
        // the task then reports success without creating anything.
        val triggerSubmitTask = TriggerSubmitTask(triggers, context, this)
        // Runs on the migraine service's executor with no params, since the task takes its input
        // from constructor fields.
        triggerSubmitTask.executeOnExecutor(
                MigraineService.EXECUTOR, *arrayOfNulls<Void>(0))
    }

    /**
     * Returns null when the trigger passes. The name is tagged before any check, and length is
     * checked before connectivity. So a 30-character name on an offline device reports 102, not
     * 101.
     */
    private fun validateTrigger(context: Context, validTrigger: NamedPatientCustomizable<*>): InappBrowserError? {
        val error = InappBrowserError()
        tagTriggerName(error, validTrigger.name)
        // The limit is exclusive: 29 characters pass and 30 fail. A null name throws at this line
        // because of the non-null assertion.
        if (validTrigger.name!!.length >= 30) {
            error.errorCode = 102
            error.reason = "Trigger length is greater than max length"
            return error
        }
        val deviceInfoFetcher = DeviceInfo.getDeviceInfoFetcher(context)
        if (deviceInfoFetcher.isOffline) {
            error.errorCode = 101
            error.reason = "Device is offline"
            return error
        }
        return null
    }


    /**
     * Creates the entities off the calling thread. The result of doInBackground, which is null on
     * success, is reported from onPostExecute.
     */
    class TriggerSubmitTask(
            private val triggers: List<NamedPatientCustomizable<*>>,
            private val context: Context,
            private val handler: InappTriggerHandler) : TimeoutAsyncTask<Void, Void, InappBrowserError>() {

        /**
         * Broadcasts the 104 timeout error. No trigger name is tagged, because this method has no
         * access to the trigger being processed.
         */
        override fun onTimeout() {
            val errorCode = timeoutError().errorCode
            val errorName = timeoutError().errorName
            BridgeUtils.sendBroadcastError(
                    context,
                    handler.hlBrowserIntent,
                    errorCode,
                    errorName,
                    null,
                    null)
        }


        override fun onPostExecute(result: InappBrowserError?) {
            super.onPostExecute(result)
            reportResult(result)
        }

        /**
         * A non-null error is broadcast and ends reporting. Only a null result sends the intent's
         * success intent.
         */
        private fun reportResult(validationError: InappBrowserError?) {
            validationError?.let {
                BridgeUtils.sendBroadcastError(
                        context,
                        handler.hlBrowserIntent,
                        validationError.errorCode,
                        validationError.errorName,
                        null,
                        null)
                return
            }
            BridgeUtils.sendBroadcastSuccess(
                    context,
                    handler.hlBrowserIntent.successIntent)
        }

        override fun doInBackground(vararg params: Void?): InappBrowserError? {
            return validateTriggers(*params)
        }

        /**
         * Creates each entity through its matching service call, in list order. It stops at the
         * first result whose isValid is false and returns 103 with that trigger's name and all of
         * its messages. Entities created before that point are left as they are.
         */
        protected fun validateTriggers(vararg params: Void?): InappBrowserError? {
            // Tracks the trigger being processed so the catch block can name it. It stays null if
            // the service lookup itself throws, which tags an empty name.
            var currentTrigger: NamedPatientCustomizable<*>? = null
            var trigger: ValidatedEntity<*>? = null
            try {
                val migraineService = MigraineServiceFactory.migraineService
                for (namedPatientCustomizable in triggers) {
                    currentTrigger = namedPatientCustomizable
                    when (namedPatientCustomizable) {
                        is PainTrigger<*> -> trigger = migraineService.createTrigger(namedPatientCustomizable)
                        is PainReliefAction -> trigger = migraineService.createReliefAction(namedPatientCustomizable)
                        is Medication -> trigger = migraineService.createReliefMedication(namedPatientCustomizable)
                        is Symptom -> trigger = migraineService.createSymptom(namedPatientCustomizable)
                        is PatientAura -> trigger = migraineService.createPatientAura(namedPatientCustomizable)
                        is PatientActivity -> trigger = migraineService.createPatientActivity(namedPatientCustomizable)
                        is PatientLocation -> trigger = migraineService.createLocation(namedPatientCustomizable)
                        is AttackType -> trigger = migraineService.createAttackType(namedPatientCustomizable)
                        else -> trigger = null
                    }
                    // A null result, which comes from the else branch, is skipped rather than
                    // treated as invalid.
                    trigger?.let {
                        if (!it.isValid) {
                            val error = InappBrowserError()
                            error.errorCode = 103
                            tagTriggerName(error, namedPatientCustomizable.name)
                            error.reason = it.allErrorMessages
                            return error
                        }
                    }
                }
                return null
            } catch (e: Exception) {
                // Any exception, whether from the service lookup or a create call, goes to
                // ErrorHandler with the submit-error string and becomes the 105 error.
                ErrorHandler.handleError(
                        context,
                        e,
                        context.getString(R.string.triggerSubmitError))
                return unknownError().apply {
                    tagTriggerName(this, currentTrigger?.name)
                }
            }
        }

    }

    /**
     * Error builders used by both the handler and the task. Each call returns a new
     * InappBrowserError.
     */
    companion object {
        fun timeoutError(): InappBrowserError {
            val error = InappBrowserError()
            error.errorCode = 104
            error.reason = "Timeout error occurred"
            return error
        }

        fun unknownError(): InappBrowserError {
            val error = InappBrowserError()
            error.errorCode = 105
            error.reason = "Unknown error occurred"
            return error
        }

        /**
         * Copies any existing details into a new mutable map, so other keys are kept. A later call
         * on the same error replaces TRIGGER_NAME, and a null name is stored as an empty string.
         */
        fun tagTriggerName(error: InappBrowserError, triggerName: String?) {
            // Start with the existing errorDetails map or an empty mutable map
            val errorDetails = error.errorDetails?.toMutableMap() ?: mutableMapOf()

            // Add or update the field
            errorDetails["TRIGGER_NAME"] = triggerName ?: ""

            // Set the modified map back to the error object
            error.errorDetails = errorDetails
        }
    }
}
