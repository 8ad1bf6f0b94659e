/*
 * A React Native bridge module that lets JavaScript read and edit the current migraine record held
 * by the parent wizard handler. Each exposed method either answers its Promise at once or launches
 * a coroutine on the module's own scope: IO for repository and service work, Main for dialogs and
 * toasts. getItemSuggestions ranks relation items taken from past migraines and keeps them in
 * suggestionItems under random UUIDs, and updateItemOnStep later finds items by that uuid, so
 * suggestions must be fetched before any item is updated. Step names become request codes that are
 * handed to the summary activity. The interactive location flow stores its promise, asks for
 * permissions, and the permission callback opens the weather step with that promise.
 */
package com.garbenor.migraineapp.reactnative.module

import android.Manifest
import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import analytics.Analytics
import resources.R
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.fasterxml.jackson.databind.ObjectMapper
import com.garbenor.javax.ws.rs.NotFoundException
import com.garbenor.javax.ws.rs.NotSupportedException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.reactnative.util.WritableMapPutter
import com.garbenor.migraineapp.util.CityCountryHelper
import com.garbenor.migraineapp.util.MigraineCloningUtil
import com.garbenor.migraineapp.util.resolveError
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.extensions.formatDate
import com.garbenor.migraineapp.view.fragment.medicationdetails.MedicationIntakeBottomSheetDialogFragment
import com.garbenor.migraineapp.view.wizard.RNMigraineSummaryActivity
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.healthlogs.MedicationIntakeLogRepository
import com.garbenor.service.healthlogs.ReliefEntryLogRepository
import com.garbenor.service.healthlogs.SymptomVariationLogRepository
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.loadAndReturnWeather
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import migraine.wizard.MigraineWizard
import analytics.EventLogger
import logging.Logger
import toast.ToastUtils
import services.common.Coordinate
import services.common.ValidatedEntity
import services.event.Event
import services.migraine.MedicationIntake
import services.migraine.MigraineEvent
import services.migraine.ReliefScale
import services.migraine.migrainerel.AttackTypeRelation
import services.migraine.migrainerel.BaseRelationImpl
import services.migraine.migrainerel.PainPositionRelation
import services.migraine.migrainerel.PainReliefActionRelation
import services.migraine.migrainerel.PainTriggerRelation
import services.migraine.migrainerel.PatientActivityRelation
import services.migraine.migrainerel.PatientAuraRelation
import services.migraine.migrainerel.SymptomRelation
import services.migraine.rest.client.recommendation.RecommendationServiceClient
import services.migraine.wizard.WizardStepSetting
import services.migraine.wizard.WizardStepType
import utils.StringUtils
import di.DependencyInjection

/**
 * Extends the wizard handler, which holds the shared migraineEvent. It also acts as the permission
 * listener for its own location request. Its coroutine scope is a SupervisorJob on
 * Dispatchers.Default, so a failure in one launched job does not cancel the others.
 */
class RNMigraineHandler(reactContext: ReactApplicationContext) : RNMigraineWizardHandler(reactContext), PermissionListener, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {

    companion object {
        /**
         * getName returns this name, and JavaScript reaches the module under it.
         */
        const val MODULE_NAME: String = "NativeMigraineHandler"

        /**
         * The greatest number of ranked items that getTopNPCs keeps for the suggestion list.
         */
        private const val TOP_ITEMS_COUNT = 18

        /**
         * How many past migraines getItemSuggestions fetches as the source for its counts.
         */
        private const val MIGRAINE_RECORD_COUNT = 20L

        const val KEY_COORDINATES = "coordinates"
        const val KEY_NOTES = "notes"
        const val KEY_SYMPTOMS = "symptoms"
        const val KEY_RELIEFS = "reliefs"
        const val KEY_PAIN_INTENSITY = "painIntensity"
        const val KEY_CLIENT_ID = "clientId"
        const val KEY_LOCATION = "location"
        const val KEY_TRIGGERS = "triggers"
        const val KEY_WEATHER = "weather"
        const val KEY_MENSTRUATION = "menstruation"
        const val KEY_MEDICATIONS = "medications"
        const val KEY_SLEEP = "sleep"
        const val KEY_AFFECTED_ACTIVITIES = "affectedActivities"
        const val KEY_ATTACK_TYPES = "attackTypes"
        const val KEY_PAIN_LOCATIONS = "painLocations"
        const val KEY_TIMING = "timing"
        const val KEY_AURA_AND_PRODROMES = "auraAndProdromes"
        const val KEY_HAS_OVERLAPPED = "hasOverlapped"

        /**
         * A single shared Jackson mapper, used by rec2NpcMap to turn recommendation objects of any
         * type into generic maps.
         */
        private val mapper = ObjectMapper()
    }

    /**
     * A clone of the event, taken when JavaScript first fetches the current migraine.
     * createCopyOfCurrentMigraine passes it to logMigraineChanges as the earlier state. It stays
     * null until getCurrentMigraine finds an event.
     */
    internal var initialMigraineEvent: MigraineEvent? = null

    /**
     * These dependencies are resolved through the DependencyInjection delegate rather than passed
     * in by the constructor.
     */
    private val recommendationServiceClient by DependencyInjection.inject(RecommendationServiceClient::class.java)
    private val medicationDetailsRepository by DependencyInjection.inject(MedicationIntakeLogRepository::class.java)
    private val reliefDetailsRepository by DependencyInjection.inject(ReliefEntryLogRepository::class.java)
    private val symptomDetailsRepository by DependencyInjection.inject(SymptomVariationLogRepository::class.java)
    private val locationProvider by DependencyInjection.inject(LocationSource::class.java)

    /**
     * Holds the promise between getInteractiveLocation and the permission callback. Each new call
     * overwrites it, so only the latest request gets answered.
     */
    private var locationPromise: Promise? = null
    /**
     * Suggested items keyed by the random UUID strings that getItemSuggestions generates. The
     * LinkedHashMap keeps the ranking order. Every fetch clears the map and refills it, so ids
     * from an earlier fetch stop resolving in the update methods.
     */
    internal val suggestionItems: MutableMap<String, BaseRelationImpl> = LinkedHashMap();

    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun getCurrentMigraine(promise: Promise) {
        // Without an event, the promise is rejected and the summary screen's progress dialog is
        // hidden, so the screen does not stay stuck loading.
        val currentMigraine = migraineEvent;
        val activity: Activity? = reactApplicationContext.currentActivity
        val activityCast = activity as? RNMigraineSummaryActivity
        if (currentMigraine == null) {
            promise.reject(NotFoundException("Getting current migraine: No migraine event found"))
            activityCast?.hideProgressDialog()
            return
        }
        // The baseline is cloned before the background load starts, so it records the state before
        // any later edits.
        initialMigraineEvent = currentMigraine.clone()

        // The loading is done by the four-argument getCurrentMigraine on the IO dispatcher, which
        // receives the promise and the summary activity (null if another screen is current).
        launch(Dispatchers.IO) {
            getCurrentMigraine(currentMigraine, this@RNMigraineHandler, activityCast, promise)
        }
    }

    /**
     * Not exposed to JavaScript. A null or empty event id only sends an analytics event and stops.
     * Otherwise a MigraineOverlapTask with the new-style progress dialog runs on the shared
     * migraine executor, with the id as its argument.
     */
    fun checkMigraineValidityAndRefresh(activity: Activity, eventId: String, shouldRefresh: Boolean) {
        if (StringUtils.isNullOrEmpty(eventId)) {
            Analytics.sendEventToAnalytics(activity, "wizard-summary-event-clientid-null-after-sync")
            return
        }
        val task = MigraineOverlapTask(activity, shouldRefresh, this)
        task.setShowProgressDialog(true)
        task.setUseNewProgressDialogStyle(true)
        task.executeOnExecutor(MigraineService.EXECUTOR, eventId)
    }

    @ReactMethod
    fun getWeather(location: ReadableMap, promise: Promise) {
        val currentMigraine = migraineEvent
        if (currentMigraine == null) {
            promise.reject(NotFoundException("Getting weather: No migraine event found"))
            return;
        } else {
            // The coordinate is built from the "latitude" and "longitude" entries that JavaScript
            // sends.
            val coordinate = Coordinate(location.getDouble("latitude"), location.getDouble("longitude"))
            // When the coordinate cannot be turned into a city and country, the localized
            // unknown-location string is used instead.
            val cityCountryString = CityCountryHelper.getCityCountryString(coordinate) ?: reactApplicationContext.getString(R.string.unknownLocation)
            // WeatherLoadedListener receives the place name, the event, this handler and the
            // promise, and handles the loaded weather.
            loadAndReturnWeather(coordinate, currentMigraine, reactApplicationContext, WeatherLoadedListener(cityCountryString, currentMigraine, this, promise))
        }
    }

    @ReactMethod
    fun getCurrentMigraineCreationTime(promise: Promise?) {
        // If no event is in memory, the service's last ongoing migraine is tried first, then its
        // last migraine. If neither exists, the promise resolves null.
        launch(Dispatchers.IO) {
            var currentMigraine: Event<*>? = migraineEvent
            if (currentMigraine == null) {
                MigraineServiceFactory.migraineService.apply {
                    currentMigraine = lastOngoingMigraine ?: lastMigraine
                    if (currentMigraine == null) {
                        promise?.resolve(null)
                        return@launch
                    }
                }
            }

            // Only an event with no end time reports its creation time. For example, an ongoing
            // attack created at 08:30 resolves to a string ending in "T08:30:00", while an attack
            // that has ended resolves null.
            if (currentMigraine?.endTime == null) {
                promise?.resolve(currentMigraine?.creationTime?.time?.let {
                    it.formatDate("yyyy-MM-dd'T'HH:mm:ss")
                })
            } else {
                promise?.resolve(null)
            }
        }
    }

    @ReactMethod
    fun getPrediction(promise: Promise) {
        // Always rejects, so JavaScript must handle this call failing.
        promise.reject(NotSupportedException("Function is not yet supported on android"))
    }

    @ReactMethod
    fun getTriggersRecommendation(promise: Promise) {
        var currentMigraine = migraineEvent
        if (currentMigraine == null) {
            promise.reject(NotFoundException("No migraine event found"))
            return
        }
        // The recommendation client is called on the bridge thread itself, with the user id, the
        // client id and the migraine wrapped by getCurrentMigraineMap.
        val recommended = recommendationServiceClient.getTriggerRecommendation(currentMigraine.userId.toLong(), currentMigraine.clientId, getCurrentMigraineMap(currentMigraine))

        val array: WritableArray = Arguments.createArray()
        // A null recommendation list gives an empty array rather than a failure.
        for (recommendation in recommended.recommendations.orEmpty()) {
            array.pushMap(rec2NpcMap(recommendation))
        }

        promise.resolve(array)
    }

    @ReactMethod
    fun getSymptomsRecommendation(promise: Promise) {
        val currentMigraine = migraineEvent
        if (currentMigraine == null) {
            promise.reject(NotFoundException("No migraine event found"))
            return
        }

        // This mirrors the trigger recommendation call, but asks the symptom endpoint.
        val recommended = recommendationServiceClient.getSymptomRecommendation(currentMigraine.userId.toLong(), currentMigraine.clientId, getCurrentMigraineMap(currentMigraine))

        val array: WritableArray = Arguments.createArray()
        for (recommendation in recommended.recommendations.orEmpty()) {
            array.pushMap(rec2NpcMap(recommendation))
        }
        promise.resolve(array)
    }

    /**
     * Wraps the bridge map of the event as a plain HashMap under the single key "currentMigraine",
     * which is the form the recommendation client takes.
     */
    private fun getCurrentMigraineMap(migraineEvent: MigraineEvent) = mapOf("currentMigraine" to MigraineUtil.convertMigraineToMap(migraineEvent, reactApplicationContext).toHashMap())

    /**
     * The recommendation is converted to a generic map. "name" becomes label, "category" becomes
     * icon, and keyName is copied. A value that is not a String becomes null because of the safe
     * cast. itemClass, category and effectiveness are set to null explicitly, so JavaScript always
     * receives those keys.
     */
    private fun rec2NpcMap(rec: Any): WritableMap {
        val map: Map<*, *> = mapper.convertValue(rec, Map::class.java)

        val wm = Arguments.createMap();
        wm.putString("label", map["name"] as? String)
        wm.putString("icon", map["category"] as? String)
        wm.putString("keyName", map["keyName"] as? String)
        wm.putString("itemClass", null)
        wm.putString("category", null)
        wm.putString("effectiveness", null)
        return wm
    }

    @ReactMethod
    fun getSteps(promise: Promise) {
        val wm = Arguments.createMap();
        // Maps each step type name to whether it is visible, the inverse of isHidden. For example,
        // a hidden TRIGGERS step gives TRIGGERS: false.
        for (step in RemoteConfig.getPatientWizardSteps(MigraineServiceFactory.migraineService.userProfile)) {
            wm.putBoolean(step.type.name, !step.isHidden)
        }
        promise.resolve(wm)
    }

    @ReactMethod
    fun setSteps(features: ReadableMap, promise: Promise) {
        val migraineService = MigraineServiceFactory.migraineService
        try {
            val map = mutableMapOf<WizardStepType, WizardStepSetting>()

            // Each key must be an exact WizardStepType name and each value a boolean. Otherwise
            // valueOf or getBoolean throws and the catch below rejects the promise.
            val it = features.entryIterator
            while (it.hasNext()) {
                val entry = it.next()
                val type = WizardStepType.valueOf(entry.key)
                val v = features.getBoolean(entry.key)

                // The inverse of getSteps: a visible flag of true is stored as hidden = false.
                map[type] = WizardStepSetting(type, !v)
            }

            // The settings are written only after every entry has parsed, so one bad entry leaves
            // all stored settings unchanged.
            migraineService.updateWizardStepSetting(map)
            promise.resolve(null)
        } catch (e: Exception) {
            MainApplication.logException(RNMigraineSummaryActivity.getLogTag(), e)
            promise.reject(e)
        }
    }

    @ReactMethod
    fun getLocation(promise: Promise) {
        val currentMigraine = migraineEvent
        if (currentMigraine == null) {
            promise.reject(NotFoundException("Getting location: No migraine event found"))
            return
        }
        val writableMap = Arguments.createMap()
        // Launched without a dispatcher, so it runs on the scope's Default dispatcher.
        launch {
            val coordinate = locationProvider.fetchLocation()
            // When no coordinate is available, the promise still resolves with both fields set to
            // 0, and nothing is saved on the migraine.
            if (coordinate == null) {
                WritableMapPutter.putValue(writableMap, "latitude", 0)
                WritableMapPutter.putValue(writableMap, "longitude", 0)
                promise.resolve(writableMap)
            } else {
                // The location is saved on the migraine before the promise resolves.
                MigraineUtil.saveMigraineLocation(coordinate.latitude, coordinate.longitude, currentMigraine, reactApplicationContext)

                WritableMapPutter.putValue(writableMap, "latitude", coordinate.latitude)
                WritableMapPutter.putValue(writableMap, "longitude", coordinate.longitude)
                promise.resolve(writableMap)
            }
        }
    }

    @ReactMethod
    fun getInteractiveLocation(promise: Promise) {
        // The promise is stored first so the permission callback can answer it later.
        locationPromise = promise
        if (migraineEvent == null) {
            locationPromise?.reject(NotFoundException("Getting interactive location: No migraine event found"))
        } else {
            // Request code 20 is the one onRequestPermissionsResult checks for. If the current
            // activity cannot request permissions, no request is made.
            if (reactApplicationContext.currentActivity is PermissionAwareActivity) {
                (reactApplicationContext.currentActivity as PermissionAwareActivity).requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 20, this)
            }
        }
    }

    /**
     * Turns a wizard step name into the request code the summary activity opens. For example,
     * "RELIEFS" gives 2 and "WEATHER" gives 15. Any unknown name gives -1.
     */
    internal fun getRequestCodeForStep(step: String): Int {
        return when (step) {
            "TRIGGERS" -> 1
            "MEDICATION" -> 3
            "MENSTRUATION" -> 19
            "BOTHERSOME_SYMPTOM" -> 7
            "SYMPTOMS" -> 6
            "AFFECTED_ACTIVITIES" -> 8
            "ATTACK_TYPE" -> 16
            "NOTES" -> 14
            "PAIN_LOCATION" -> 12
            "PAIN_INTENSITY" -> 13
            "LOCATION" -> 4
            "AURA" -> 5
            "PRIOR_SLEEP" -> 18
            "RELIEFS" -> 2
            "MENSTRUAL_CYCLE" -> 10
            "DURATION" -> 11
            "WEATHER" -> 15
            "ATTACK_JOURNEY" -> 21
            else -> -1
        }
    }

    @ReactMethod
    fun openMigraineStep(step: String, promise: Promise) {
        // An unknown step still passes -1 on, and openActivity does nothing unless the summary
        // activity is current.
        openActivity(getRequestCodeForStep(step), promise)
    }

    @ReactMethod
    fun addItemToStep(step: String, item: ReadableMap, promise: Promise) {
        launch(Dispatchers.IO) {
            // The parent's helper takes the item before the step, which is the reverse of this
            // method's parameter order.
            addItemToStep(item, step, this@RNMigraineHandler, promise)
        }
    }

    @ReactMethod
    fun removeItemFromStep(step: String, item: ReadableMap, promise: Promise) {
        launch(Dispatchers.IO) {
            // The parent's helper for removal takes the handler first, then the item and the step.
            removeItemFromStep(this@RNMigraineHandler, item, step, promise)
        }
    }

    @ReactMethod
    fun updateItemOnStep(step: String, item: ReadableMap, promise: Promise) {
        launch(Dispatchers.IO) {
            // A FragmentActivity is required because the medication sheet needs its
            // supportFragmentManager. If the activity, the event or the uuid is missing, the job
            // ends without settling the promise.
            val activity = reactApplicationContext.currentActivity as? FragmentActivity ?: return@launch
            val currentEvent = migraineEvent ?: return@launch
            // The "uuid" entry is a key that getItemSuggestions put into suggestionItems.
            val itemId = item.getString("uuid") ?: return@launch

            val requestCode = getRequestCodeForStep(step)

            // An unknown step name is rejected and logged here. A known step that has no item
            // update is rejected in the else branch below, without a log entry.
            if (requestCode == -1) {
                promise.reject(NotSupportedException("Step $step not supported"))
                Logger.log("Step $step not supported")
                return@launch
            }

            // request codes of the relief, medication and symptom steps; the other steps have no
            // item to update
            when (requestCode) {
                2 -> updateReliefItem(activity, promise, currentEvent, itemId)
                3 -> updateMedicationItem(activity, promise, currentEvent, itemId)
                6 -> updateSymptomItem(activity, promise, currentEvent, itemId)
                else -> {
                    promise.reject(NotSupportedException("Step $step not supported"))
                }
            }
        }
    }

    @ReactMethod
    fun createCopyOfCurrentMigraine(promise: Promise?) {
        // With no current event, the promise resolves false rather than rejecting.
        val oldMigraine = migraineEvent ?: run {
            promise?.resolve(false)
            return
        }

        // With no activity, the method returns without settling the promise.
        val activity = (reactApplicationContext.currentActivity) ?: return

        launch {
            try {
                // The event is saved before copying only while the summary screen is shown. From
                // other screens the method goes straight to cloning.
                if (reactApplicationContext.currentActivity is RNMigraineSummaryActivity) {
                    val savedResult: ValidatedEntity<MigraineEvent>
                    // When the summary was opened from a running wizard, the event is saved by
                    // finishing the wizard. Otherwise it is recorded directly through the service.
                    if ((activity as? RNMigraineSummaryActivity)?.isOpenedFromWizard() == true
                            && MigraineWizard.getWizard().isRunning()
                    ) {
                        MigraineWizard.getWizard().markDirty()
                        savedResult = MigraineWizard.getWizard().finish(false) as ValidatedEntity<MigraineEvent>
                    } else {
                        savedResult = MigraineServiceFactory.migraineService.recordMigraineEvent(oldMigraine)
                        // The changes are logged against the snapshot taken in getCurrentMigraine.
                        // That snapshot is null if that call never found an event.
                        EventLogger.getInstance().logMigraineChanges(initialMigraineEvent, oldMigraine)
                    }

                    // An invalid save is shown to the user on the main thread, no copy is made and
                    // the promise resolves false.
                    if (!savedResult.isValid) {
                        withContext(Dispatchers.Main) {
                            showSaveResult(savedResult, activity)
                        }
                        promise?.resolve(false)
                        return@launch
                    }
                }

                // Set inside the callback, so the check after cloneMigraine can tell whether the
                // callback ran before cloneMigraine returned.
                var cloneFinished = false
                // Outcomes: success with a migraine resolves true and closes the summary screen.
                // Success without a migraine resolves false and shows the copy-failed toast.
                // Cancellation resolves false with no toast. Failure resolves false and shows the
                // toast.
                MigraineCloningUtil.cloneMigraine(activity, oldMigraine, object : MigraineCloningUtil.CloneCallback { override fun onCloneFinished(cancelled: Boolean, succeeded: Boolean, migraine: MigraineEvent?) {
                    cloneFinished = true
                    if (!cancelled && succeeded) {
                        if (migraine == null) {
                            promise?.resolve(false)
                            ToastUtils.getToastInstance(activity, R.id.copyFailed, Toast.LENGTH_SHORT).show()
                        } else {
                            promise?.resolve(true)
                            if (reactApplicationContext.currentActivity is RNMigraineSummaryActivity) {
                                reactApplicationContext.currentActivity?.finish()
                            }
                        }
                    } else {
                        promise?.resolve(false)
                        if (!succeeded && !cancelled) {
                            ToastUtils.getToastInstance(activity, R.id.copyFailed, Toast.LENGTH_SHORT).show()
                        }
                    }
                } })
                // A clone refused up front (no end time, or another migraine ongoing) shows its
                // dialog without calling back.
                if (!cloneFinished) {
                    promise?.resolve(false)
                }
            } catch (e: Exception) {
                // A CancellationException is rethrown so that cancelling the coroutine is not
                // reported as a failed copy.
                if (e is CancellationException) {
                    throw e
                }
                // Any other error is logged under the module name, and the promise resolves false.
                MainApplication.logException(MODULE_NAME, e)
                promise?.resolve(false)
            }
        }
    }

    @ReactMethod
    fun getItemSuggestions(promise: Promise) {
        launch(Dispatchers.IO) {
            // Fetches up to MIGRAINE_RECORD_COUNT migraines before the current time.
            val migraines = MigraineServiceFactory.migraineService.findPastMigraines(Date(), MIGRAINE_RECORD_COUNT, true)
            // Each ranked item gets a fresh random UUID as its key, so identical items from
            // different fetches never share an id.
            val topRankingNPCs = getTopNPCs(migraines).associateBy { UUID.randomUUID().toString() }

            // The map is replaced whole, so ids from an earlier fetch are gone after this point.
            suggestionItems.clear()
            suggestionItems.putAll(topRankingNPCs)

            Logger.log("Top 20 NPCs: $topRankingNPCs")

            val suggestions = MigraineUtil.convertRelations(topRankingNPCs)

            // The promise is settled on the main thread by the parent's getItemSuggestions
            // overload.
            withContext(Dispatchers.Main) {
                getItemSuggestions(promise, suggestions)
            }
        }
    }

    /**
     * Counts how many times each relation item appears across the given migraines, and returns at
     * most TOP_ITEMS_COUNT of them after sorting the counts with EventValueComparator. For
     * example, a symptom present in 3 of 20 migraines has a count of 3. The items are changed in
     * place before they are counted, so the relations inside the passed migraines are altered too.
     */
    private fun getTopNPCs(migraines: List<MigraineEvent>): List<BaseRelationImpl> {
        val npc2ItsCount: MutableMap<BaseRelationImpl, Int> = mutableMapOf()

        for (migraine in migraines) {
            // For symptoms, the "none" entries are skipped, and the selection time, rank time and
            // rank are cleared before counting.
            migraine.symptoms?.filterIsInstance<SymptomRelation>()
                    ?.filter { (it.keyName != "none") }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        it.rankModifiedTime = 0
                        it.rank = null
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            // Pain relief actions are read from the map's values, and "no_relief" entries are
            // skipped.
            migraine.painReliefActions?.values()?.filterIsInstance<PainReliefActionRelation>()
                    ?.filter { it.keyName != "no_relief" }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            // Triggers skip "no_idea", attack types skip "don_t_know_yet", auras skip "no", and
            // activities skip "not_affected". Pain positions below have no such filter.
            migraine.triggers
                    ?.filterIsInstance<PainTriggerRelation>()
                    ?.filter { it.keyName != "no_idea" }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            migraine.painPositionRelations?.filterIsInstance<PainPositionRelation>()
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            migraine.attackTypes?.filterIsInstance<AttackTypeRelation>()
                    ?.filter { it.keyName != "don_t_know_yet" }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            // The intake dose is zeroed as well, so a suggested medication carries no dose from a
            // past attack.
            migraine.medicationIntakes?.values()?.filterIsInstance<MedicationIntake>()
                    ?.filter { it.keyName != "no_medication" }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        it.dose = 0.0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            migraine.auras?.filterIsInstance<PatientAuraRelation>()
                    ?.filter { it.keyName != "no" }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            migraine.affectedActivities?.filterIsInstance<PatientActivityRelation>()
                    ?.filter { it.keyName != "not_affected" }
                    ?.forEach(Consumer {
                        it.selectionTime = 0
                        npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
                    })

            // The location counts as a single item for each migraine that has one.
            migraine.location?.let {
                it.selectionTime = 0
                npc2ItsCount[it] = npc2ItsCount.getOrDefault(it, 0) + 1
            }
        }

        return npc2ItsCount.entries.sortedWith(EventValueComparator()).take(TOP_ITEMS_COUNT).map { it.key }
    }

    @ReactMethod
    fun getHasOverlappedRecord(promise: Promise?) {
        launch(Dispatchers.IO) {
            // The IO job hands the promise to loadHasOverlappedRecord.
            loadHasOverlappedRecord(promise)
        }
    }

    @ReactMethod
    fun getMigraineById(id: String, promise: Promise?) {
        // The lookup runs on the calling thread. Any exception is treated as "not found".
        val migraineEvent = try {
            MigraineServiceFactory.migraineService.getMigraineByClientId(id)
        } catch (e: Exception) {
            null
        }

        if (migraineEvent == null) {
            // A missing record is reported through resolveError with the id in the message.
            promise?.apply { this.resolveError("Migraine by id $id not found!") }
        } else {
            promise?.resolve(MigraineUtil.convertMigraineToMap(migraineEvent, reactApplicationContext))
        }
    }

    @ReactMethod
    fun getMigraineCount(promise: Promise?) {
        val migraineCount = MigraineServiceFactory.migraineService.countAllMigraines()
        // The count is converted to Int. A count above Int.MAX_VALUE would wrap around.
        promise?.resolve(migraineCount.toInt())
    }

    @ReactMethod
    fun getOverlappedRecords(promise: Promise?) {
        launch(Dispatchers.IO) {
            fetchOverlappingRecords(promise)
        }
    }

    @ReactMethod
    fun getOverlappedRecordByClientId(clientId: String, promise: Promise?) {
        launch(Dispatchers.IO) {
            fetchOverlappedRecordByClientId(clientId, promise)
        }
    }

    @ReactMethod
    fun fetchMBplusStatus(promise: Promise) {
        launch(Dispatchers.IO) {
            // Loads the status in the background, while getMBplusStatus below answers at once from
            // the subscription handler.
            loadMBplusStatus(promise)
        }
    }

    @ReactMethod
    fun getMBplusStatus(promise: Promise) {
        val map = Arguments.createMap()
        // Resolves as a map with the single key "isPremium".
        map.putBoolean("isPremium", SubscriptionHandlerProvider.subscriptionHandler.isPremium())

        promise.resolve(map)
    }

    @ReactMethod
    fun handleDeleteClick() {
        // No promise is involved. Without a current activity nothing happens, and otherwise the
        // delete task runs on the shared migraine executor.
        val activity = reactApplicationContext.currentActivity ?: return
        DeleteMigraineEventTask(activity, this).executeOnExecutor(MigraineService.EXECUTOR)
    }

    @ReactMethod
    fun handleConfirmClick() {
        // Like delete, but the save task shows the new-style progress dialog.
        val activity = reactApplicationContext.currentActivity ?: return
        SaveMigraineEventTask(activity, this).apply {
            setShowProgressDialog(true)
            setUseNewProgressDialogStyle(true)
        }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Rebuilds one relation on the event from its detail logs. Medication: the "no_medication"
     * entries and the old intake are removed; if logs exist, dose becomes the sum of their
     * quantities and scale becomes the efficacy of the latest log, or UNSURE, and the intake is
     * re-added under that scale. For example, logs of 1.0 and 2.0 give a dose of 3.0. An intake
     * with no logs stays removed, and keepWithoutLogs does not apply to it. Reliefs follow the
     * same steps. Symptoms are re-added with the current selection time.
     */
    internal suspend fun updateMigraineEventWithLogs(
        event: MigraineEvent,
        relation: BaseRelationImpl,
        keepWithoutLogs: Boolean = false
    ) {
        if (relation is MedicationIntake) {
            // The existing intake is found by its base item's clientId before the collections are
            // changed.
            val existingIntake = event.medicationIntakes.values().firstOrNull { it.baseNPC.clientId == relation.clientId }
            event.medicationIntakes?.let { intakes ->
                // a chosen medication replaces the "no medication" entry
                for (intake in intakes.values()) {
                    if (intake.keyName == "no_medication") {
                        // Removal is keyed by UNSURE, so this only removes a "no_medication" entry
                        // stored under that scale.
                        intakes.remove(ReliefScale.UNSURE, intake)
                    }
                }
                // Removes the old entry under its old scale, UNSURE when it has none. If there was
                // no previous intake, the null value matches nothing.
                intakes.remove(existingIntake?.scale ?: ReliefScale.UNSURE, existingIntake)
            }
            val intakeLogs = medicationDetailsRepository.getLogs(event.clientId, relation.clientId)
            if (intakeLogs.isNotEmpty()) {
                relation.dose = intakeLogs.sumOf { it.quantity }
                // The newest log by dateTime decides the scale. A null efficacy falls back to
                // UNSURE.
                relation.scale = intakeLogs.maxByOrNull { it.dateTime }?.efficacy ?: ReliefScale.UNSURE
                relation.scaleModifiedTime = System.currentTimeMillis()
                event.medicationIntakes.put(relation.scale, relation)
            }
        } else if (relation is PainReliefActionRelation) {
            val existingRelief = event.painReliefActions.values().firstOrNull { it.baseNPC.clientId == relation.clientId }
            event.painReliefActions?.let { reliefs ->
                // a chosen relief replaces the "no relief" entry
                for (relief in reliefs.values()) {
                    if (relief.keyName == "no_relief") {
                        reliefs.remove(ReliefScale.UNSURE, relief)
                    }
                }
                reliefs.remove(existingRelief?.scale ?: ReliefScale.UNSURE, existingRelief)
            }
            val reliefLogs = reliefDetailsRepository.getLogs(event.clientId, relation.clientId)
            // With no logs and keepWithoutLogs false, the relief stays removed from the event.
            if (reliefLogs.isEmpty() && !keepWithoutLogs) {
                return
            }
            // With keepWithoutLogs and no logs, maxByOrNull gives null, so the scale becomes
            // UNSURE.
            relation.scale = reliefLogs.maxByOrNull { it.dateTime }?.efficacy ?: ReliefScale.UNSURE
            relation.scaleModifiedTime = System.currentTimeMillis()
            event.painReliefActions.put(relation.scale, relation)
        } else if (relation is SymptomRelation) {
            // The "none" entry and any earlier copy of this symptom are removed only when the list
            // is not empty.
            if (event.symptoms.isNotEmpty()) {
                event.symptoms.removeIf { it.keyName == "none" }
                val existingSymptom = event.symptoms.firstOrNull { it.baseNPC.clientId == relation.clientId }
                if (existingSymptom != null) {
                    event.symptoms.remove(existingSymptom)
                }
            }
            val symptomLogs = symptomDetailsRepository.getLogs(event.clientId, relation.clientId)
            // keepWithoutLogs lets a symptom be added before any intensity has been logged.
            if (symptomLogs.isNotEmpty() || keepWithoutLogs) {
                relation.selectionTime = Date().time
                event.symptoms.add(relation)
            }
        }
    }

    private suspend fun updateReliefItem(
        activity: FragmentActivity,
        promise: Promise,
        event: MigraineEvent,
        itemId: String
    ) {
        // The uuid must name a PainReliefActionRelation from the latest suggestions. Otherwise the
        // method returns without settling the promise.
        val relief = suggestionItems[itemId] as? PainReliefActionRelation ?: return

        val existingRelief = event.painReliefActions.values().firstOrNull { it.baseNPC.clientId == relief.clientId }
        val existingReliefLogs = reliefDetailsRepository.getLogs(event.clientId, relief.clientId)

        val existingReliefLogId = existingReliefLogs.firstOrNull()?.clientId

        // A relief that is already on the event but has no logs is treated as a toggle off. It is
        // removed, the event is saved, and the updated event map resolves the promise.
        if (existingRelief != null && existingReliefLogId == null) {
            event.painReliefActions.remove(existingRelief.scale, existingRelief)
            MigraineServiceFactory.migraineService.recordMigraineEvent(event)
            promise.resolve(MigraineUtil.convertMigraineToMap(event, reactApplicationContext))
            return
        }

        withContext(Dispatchers.Main) {
            // The relief entry UI opens on the main thread with the first log's id, which is null
            // when the relief has no logs yet.
            showReliefEntry(activity, relief, event, existingReliefLogId, this@RNMigraineHandler, promise)
        }
    }

    private suspend fun updateMedicationItem(
        activity: FragmentActivity,
        promise: Promise,
        event: MigraineEvent,
        itemId: String
    ) {

        val intake = suggestionItems[itemId] as? MedicationIntake ?: return

        val existingMedicationLogs = medicationDetailsRepository.getLogs(event.clientId, intake.clientId)

        val existingMedicationId = existingMedicationLogs.firstOrNull()?.clientId

        // The sheet always opens, with the first log's id when one exists.
        MedicationIntakeBottomSheetDialogFragment.showWithDismissListener(
                activity.supportFragmentManager,
                intake.baseNPC,
                event.clientId, existingMedicationId
        ) {
            // The update runs in the activity's lifecycleScope on IO, so it is cancelled if the
            // activity is destroyed before the sheet is dismissed.
            activity.lifecycleScope.launch(Dispatchers.IO) {

                applyMedicationItemUpdate(event, this@RNMigraineHandler, intake, promise)
            }
        }
    }

    private suspend fun updateSymptomItem(
        activity: FragmentActivity,
        promise: Promise,
        event: MigraineEvent,
        itemId: String
    ) {
        // This mirrors updateReliefItem for symptoms: the uuid must name a SymptomRelation from
        // the latest suggestions.
        val symptom = suggestionItems[itemId] as? SymptomRelation ?: return

        val existingSymptom = event.symptoms?.firstOrNull { it.baseNPC.clientId == symptom.clientId }
        val existingSymptomLogs = symptomDetailsRepository.getLogs(event.clientId, symptom.clientId)

        val existingSymptomId = existingSymptomLogs.firstOrNull()?.clientId

        // A symptom that is on the event but has no logs is removed, the event is saved, and the
        // promise resolves with the updated event map.
        if (existingSymptom != null && existingSymptomId == null) {
            event.symptoms.remove(existingSymptom)
            MigraineServiceFactory.migraineService.recordMigraineEvent(event)
            promise.resolve(MigraineUtil.convertMigraineToMap(event, reactApplicationContext))
            return
        }

        withContext(Dispatchers.Main) {
            // Opens the symptom intensity UI on the main thread, with the id of the first existing
            // log, or null if there is none.
            showSymptomIntensity(activity, symptom, event, existingSymptomId, this@RNMigraineHandler, promise)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        // Whatever the grant results are, code 20 opens step 15 (WEATHER in getRequestCodeForStep)
        // with the stored promise.
        if (requestCode == 20) {
            openActivity(15, locationPromise)
        }
        // Returning true tells React Native that this listener can be removed.
        return true
    }

    /**
     * Acts only when the current activity is the summary screen. Otherwise nothing happens, and
     * the promise is not settled here.
     */
    private fun openActivity(requestCode: Int, promise: Promise?) {
        val context = reactApplicationContext.currentActivity
        if (context is RNMigraineSummaryActivity) {
            context.onClickGoActivityResult(requestCode, promise)
        }
    }

}
