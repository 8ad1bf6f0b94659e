/*
 * Shows a migraine record's summary through a React Native screen and opens an editing screen for
 * each part of that record. onCreate picks the record in one of three ways: the running wizard's
 * event, an event loaded by client id or the last one, or one newly made from an attack type.
 * initData then links the period and prior-sleep data on a background job. onClickGoActivityResult
 * stores the promise from the JS side and starts the step screen for the index it is given.
 * onActivityResult merges what that screen returns into migraineEvent and settles the stored
 * promise, or tells the JS side to refresh.
 */
package com.garbenor.migraineapp.view.wizard

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.garbenor.android.common.analytics.AnalyticsTrackingType
import com.garbenor.android.common.dao.NotPersistedException
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.HLReactActivity
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.reactnative.util.MigraineUtil
import com.garbenor.migraineapp.reactnative.util.WritableMapPutter
import com.garbenor.migraineapp.util.dialog.progress.MBProgressDialogController
import com.garbenor.migraineapp.util.extensions.reactContextOrNull
import com.garbenor.migraineapp.view.activity.dailyrecord.DailyRecordActivity
import com.garbenor.migraineapp.view.activity.healthevent.HealthEventRecordActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.fragment.journey.MigraineJourneyActivity
import com.garbenor.migraineapp.view.util.ProgressDialogTask
import com.garbenor.migraineapp.view.wizard.activity.AffectedActivitiesStepContext
import com.garbenor.migraineapp.view.wizard.activity.AttackTypeStepContext
import com.garbenor.migraineapp.view.wizard.activity.AuraStepContext
import com.garbenor.migraineapp.view.wizard.activity.BothersomeSymptomStepContext
import com.garbenor.migraineapp.view.wizard.activity.LocationPickerWeatherActivity
import com.garbenor.migraineapp.view.wizard.activity.LocationStepContext
import com.garbenor.migraineapp.view.wizard.activity.MedicationWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.MenstrualCycleStepContext
import com.garbenor.migraineapp.view.wizard.activity.MigraineIntensityWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.MigrainePeriodWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.NoActionOptionsWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.OptionsWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.PainLocationWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.PainTriggersWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.ReliefWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.SymptomsWizardStepActivity
import com.garbenor.migraineapp.view.wizard.activity.UserNotesWizardStepActivity
import com.garbenor.service.geolocation.dao.LocationSource
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.TranslationUtils
import app.resources.R
import analytics.Analytics
import cache.retrofit.ActivityUtils
import migraine.wizard.MigraineWizard
import logging.Logger
import toast.ToastUtils
import broadcast.BroadcastManagers
import utils.StringUtils
import di.DependencyInjection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import services.common.ValidatedEntity
import services.migraine.MigraineEvent
import services.migraine.MigraineSleepInfo
import services.migraine.health.history.HealthEventType
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.CancellationException

class RNMigraineSummaryActivity : HLReactActivity() {

    companion object {
        /**
         * Tag built from the class name; it is used both for logging and as the prefix of the
         * shortcut action.
         */
        val TAG = RNMigraineSummaryActivity::class.java.name

        @JvmStatic
        fun getLogTag(): String = TAG

        // The action that marks an intent built for a launcher shortcut.
        @JvmStatic
        fun shortcutAction(): String = "$TAG.SHORTCUT"
    }

    enum class StartSource {
        SNACKBAR,
        WEBVIEW,
        OTHER
    }

    /**
     * The record on screen. It is shared by the loaders, the step results, the background linking
     * job and the JS bridge callers, and it is saved in the instance state.
     */
    private var migraineEvent: MigraineEvent? = null
    /**
     * True when the wizard opened this screen. Back presses then move the wizard a step back, and
     * sync broadcasts stop reloading the record.
     */
    private var wizardStarted = false
    /**
     * Set once the launch intent has been acted on. It is kept across recreation so that a
     * notification sub-screen is not opened a second time.
     */
    private var intentConsumed = false
    /**
     * Asks for an "updateMigraineUsingShortcut" event to be sent to JS. onActivityResult also uses
     * it to accept results that arrive with no pending promise.
     */
    private var updatePending = false
    private lateinit var progressController: MBProgressDialogController
    private var dialog: Dialog? = null
    /**
     * Start time seen at the last link, which checkStartTimeChanged compares against.
     */
    private var lastStartTime: Date = Date()
    /**
     * Promise from the JS caller of onClickGoActivityResult. onActivityResult resolves or rejects
     * it once and then clears it.
     */
    private var pendingPromise: Promise? = null
    /**
     * Background job that links period and sleep data. Sub-screens opened from a shortcut wait for
     * it so that steps 18 and 19 see the linked fields.
     */
    private var linkJob: Job? = null

    /**
     * The delegated property gets a JVM getter. Renaming it keeps it from clashing with the
     * getGeolocationDao() function declared below.
     */
    @get:JvmName("lazyGeolocationDao")
    private val geolocationDao by DependencyInjection.inject(LocationSource::class.java)

    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reloads happen only while the screen is visible, and only if the current migraine
            // has a client id. The receiver is registered only between `onResume` and `onPause`.
            // A wizard's summary keeps the wizard's event, which its confirm saves.
            if (isVisible() && !wizardStarted) {
                // With startChosen set to true, the reloaded copy replaces the one on screen, so
                // edits made elsewhere that arrive through sync show up here.
                getMigraine()?.clientId?.let { clientId ->
                    loadMigraineByClientId(clientId, true)
                }
            }
        }
    }

    /**
     * Any early finish() must return before refreshMigraineSummary runs. The wizard path returns
     * when the wizard is no longer running, so this screen does not outlive it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityUtils.requestPortraitOrientation(this)
        ActivityUtils.applyWindowInsets(window.decorView)
        progressController = MBProgressDialogController(supportFragmentManager, this)
        onBackPressedDispatcher.addCallback(this, BackPressHandler())

        // The delayed progress indicator stays up until hideProgressDialog resets the controller.
        progressController.showDelayed(1000)
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground))
        // Only a recreated activity can have a saved state with this key set, so a fresh launch
        // always reads its extras.
        intentConsumed = savedInstanceState?.getBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT") == true
        wizardStarted = intent.getBooleanExtra("WIZARD_STARTED", false)
        val wizard = MigraineWizard.getWizard()
        if (wizardStarted) {
            if (!wizard.isRunning()) {
                finish()
                return
            }
            // The wizard's event is used as it is, with no load, so later edits here change the
            // same object the wizard holds.
            setMigraine(wizard.getEvent())
            initData()
        } else if (!intentConsumed) {
            val migraineClientId: String? = intent.getStringExtra("MIGRAINE_EVENT_ID")
            val attackType = intent.getStringExtra("RECORD_MIGRAINE_IN_BACKGROUND_WITH_ATTACK_TYPE")

            // The order of the checks matters: an explicit event id wins over an attack-type
            // shortcut, and the last migraine is the fallback.
            if (migraineClientId != null) {
                loadMigraineByClientId(migraineClientId, true)
            } else if (attackType != null) {
                Analytics.sendEventToAnalytics(this, "shortcut-create-attack-and-show-summary")
                createAttackMigraine(attackType)
            } else {
                loadLastMigraine()
            }
        } else {
            // After recreation the record comes from the saved state, not from the intent.
            restoreEvent(savedInstanceState)
        }
        refreshMigraineSummary()
    }

    /**
     * This name must match the component registered on the JS side. Both the events sent and the
     * refresh emit use it to reach that screen.
     */
    override fun getMainComponentName(): String {
        return "MigraineSummaryScreen"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SAVED_INSTANCE_STATE_CONSUMED_INTENT", intentConsumed)
        // The event is stored as a Serializable. restoreEvent casts it back, and a missing entry
        // gives null, in which case initData finishes the activity.
        outState.putSerializable("MIGRAINE_EVENT", migraineEvent)
    }

    private fun restoreEvent(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            migraineEvent = savedInstanceState.getSerializable("MIGRAINE_EVENT") as MigraineEvent?
            initData()
        }
    }

    /**
     * Does nothing, apart from sending an analytics event, for an empty client id. A null result
     * leaves the current state untouched. Both call sites pass true for startChosen, so every
     * successful load replaces the record.
     */
    private fun loadMigraineByClientId(clientId: String, startChosen: Boolean) {
        if (StringUtils.isNullOrEmpty(clientId)) {
            Analytics.sendEventToAnalytics(this, "wizard-summary-event-clientid-null-after-sync")
            return
        }
        object : ProgressDialogTask<String, MigraineEvent>(this@RNMigraineSummaryActivity) {
            override fun doInBackground2(vararg eventId: String): MigraineEvent? {
                return MigraineServiceFactory.migraineService.getMigraineByClientId(eventId[0])
            }

            override fun onSuccess(loaded: MigraineEvent?) {
                if (loaded != null && startChosen) {
                    setMigraine(loaded)
                    initData()
                }
            }

            override fun onError(e: Exception) {
                MainApplication.logException(TAG, e)
            }
        }.apply { showProgressDialog = false }.apply { useNewProgressDialogStyle = true }.executeOnExecutor(MigraineService.EXECUTOR, clientId)
    }

    /**
     * Creates and stores a new migraine for the shortcut's attack type. If validation fails, a
     * toast is shown and the screen finishes.
     */
    private fun createAttackMigraine(attackType: String) {
        object : ProgressDialogTask<Void, ValidatedEntity<MigraineEvent>>(this@RNMigraineSummaryActivity) {
            override fun doInBackground2(vararg voids: Void): ValidatedEntity<MigraineEvent> {
                return MigraineServiceFactory.migraineService.createMigraineWithAttackType(attackType)
            }

            override fun onSuccess(eventValidatedEntity: ValidatedEntity<MigraineEvent>) {
                if (eventValidatedEntity.isValid) {
                    setMigraine(eventValidatedEntity.getEntity())
                    // Setting the flag and flushing at once sends "updateMigraineUsingShortcut"
                    // straight away and clears the flag again.
                    updatePending = true
                    flushPendingUpdate()
                    initData()
                    val showIndex = intent.getIntExtra("SHOW_SUB_SCREEN_INDEX", -1)
                    if (showIndex != -1) {
                        // The flag is set again so the sub-screen's result is accepted even though
                        // no JS promise is waiting.
                        updatePending = true
                        this@RNMigraineSummaryActivity.lifecycleScope.launch {
                            // Waits for the period and sleep linking that initData just started
                            // before opening the step.
                            linkJob?.join()
                            onClickGoActivityResult(showIndex, null)
                        }
                    }
                } else {
                    ToastUtils.getToastInstance(this@RNMigraineSummaryActivity, resources.getString(R.string.migraineCreationFailed), Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }
            }
        }.apply { showProgressDialog = true }.execute()
    }

    /**
     * Reloads the record named by the intent's event id on the executor, then tells the JS screen
     * to read it again. If the intent has no id, the record is left alone but the event is still
     * sent.
     */
    fun updateMigraineFromShortcut() {
        object : ProgressDialogTask<Void, Unit>(this@RNMigraineSummaryActivity) {
            override fun doInBackground2(vararg params: Void?) {
                val migraineClientId = intent.getStringExtra("MIGRAINE_EVENT_ID")
                if (migraineClientId != null) {
                    setMigraine(MigraineServiceFactory.migraineService.getMigraineByClientId(migraineClientId))
                }
            }

            override fun onSuccess(unit: Unit) {
                val reactContext = this@RNMigraineSummaryActivity.reactContextOrNull()
                RNEventEmitter.emit(reactContext, getMainComponentName(), "updateMigraineUsingShortcut")
            }

            override fun onError(e: Exception?) {
                e?.let { MainApplication.logException("updateMigraineEvent", it) }
            }
        }.apply { showProgressDialog = false }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Asks the service to refresh the patient and last-migraine data, then sends a screen-wide
     * update event. Errors are only logged.
     */
    private fun refreshMigraineSummary() {
        object : ProgressDialogTask<Void, Unit>(this@RNMigraineSummaryActivity) {
            override fun doInBackground2(vararg params: Void?) {
                val migraineService = MigraineServiceFactory.migraineService
                migraineService.updatePatientAndLastMigraine(migraineService.getUserId())
            }

            override fun onSuccess(unit: Unit) {
                val reactContext = this@RNMigraineSummaryActivity.reactContextOrNull()
                RNEventEmitter.emit( reactContext, "MigraineSummaryScreen", "updateMigraineSummaryScreen" )
            }

            override fun onError(e: Exception?) {
                e?.let { MainApplication.logException("UpdatePatientAndLastMigraineEvent", it) }
            }
        }.apply { showProgressDialog = false }.executeOnExecutor(MigraineService.EXECUTOR)
    }

    /**
     * Sends at most one update event for each time updatePending is set, then clears the flag.
     */
    fun flushPendingUpdate() {
        if (updatePending) {
            val reactContext = reactContextOrNull()
            RNEventEmitter.emit(reactContext, getMainComponentName(), "updateMigraineUsingShortcut")
            updatePending = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog handed over through setDialog if it is still showing when the activity
        // is destroyed.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun finish() {
        // When this is the last activity in the task, the main screen is started first, so
        // finishing does not leave the task empty.
        if (isTaskRoot()) {
            startActivity2(MainScreenHelper.createStartIntent( this))
        }
        super.finish()
    }

    /**
     * With no record, the main screen is started whether or not this is the task root, because
     * finish() covers the root case, and the activity closes.
     */
    private fun initData() {
        val migraine = migraineEvent
        if (migraine == null) {
            if (!isTaskRoot()) {
                startActivity2(MainScreenHelper.createStartIntent( this))
            }
            finish()
            return
        }

        lastStartTime = migraine.startTime
        // Runs on its own IO scope, not lifecycleScope, and writes the linked fields into the
        // migraine object itself.
        linkJob = CoroutineScope(Dispatchers.IO).launch {
            loadPeriodEvent()
            attachPriorSleep()
        }

        // The linking above runs again on every call. The notification handling below runs only
        // once per intent.
        if (intentConsumed) return

        if (intent.hasExtra("FROM_RUNNING_MIGRAINE_NOTIFICATION_OPEN_SUB_SCREEN")) {
            handleRunningNotificationIntent(intent)
        }
        intentConsumed = true
    }

    private fun getGeolocationDao(): LocationSource {
        return geolocationDao
    }

    override fun onPause() {
        super.onPause()
        // Registered only while the activity is resumed, so sync broadcasts are ignored while it
        // is paused.
        BroadcastManagers.getLocalBroadcastManager().unregisterReceiver(this, syncReceiver)
    }

    override fun onResume() {
        super.onResume()
        BroadcastManagers.getLocalBroadcastManager().registerReceiver(this, syncReceiver, IntentFilter("com.garbenor.migraineapp.refresh.sync"), RECEIVER_NOT_EXPORTED)
    }

    /**
     * Requires a non-null migraineEvent. Period and sleep are relinked only when the start time
     * really changed, and the new start time is recorded either way.
     */
    private fun checkStartTimeChanged() {
        if (migraineEvent!!.startTime.compareTo(lastStartTime) != 0) {
            loadPeriodEvent()
            attachPriorSleep()
        }
        lastStartTime = migraineEvent!!.startTime
    }

    /**
     * Returns the cached record or loads it synchronously on the calling thread from the intent's
     * event id. The loaded record is cached for later calls.
     */
    fun getOrLoadMigraine(): MigraineEvent? {
        if (migraineEvent != null) {
            return migraineEvent
        }
        val eventId = intent.getStringExtra("MIGRAINE_EVENT_ID")
        if (eventId != null) {
            migraineEvent = MigraineServiceFactory.migraineService.getMigraineByClientId(eventId)
            return migraineEvent
        }
        return null
    }

    /**
     * A missing last migraine reaches initData as null, which finishes the activity.
     */
    private fun loadLastMigraine() {
        object : ProgressDialogTask<Void, MigraineEvent>(this@RNMigraineSummaryActivity) {
            override fun doInBackground2(vararg voids: Void): MigraineEvent {
                return MigraineServiceFactory.migraineService.lastMigraine
            }

            override fun onSuccess(event: MigraineEvent?) {
                setMigraine(event)
                initData()
                // In case of action shortcut
                val showIndex = intent.getIntExtra("SHOW_SUB_SCREEN_INDEX", -1)
                // The index given by an action shortcut opens that step once linking is done.
                // updatePending makes its result notify JS.
                if (showIndex != -1) {
                    Analytics.sendEventToAnalytics(this@RNMigraineSummaryActivity, "shortcut-show-summary-sub-screen-" + showIndex)
                    updatePending = true
                    this@RNMigraineSummaryActivity.lifecycleScope.launch {
                        linkJob?.join()
                        onClickGoActivityResult(showIndex, null)
                    }
                } else {
                    Analytics.sendEventToAnalytics(this@RNMigraineSummaryActivity, "shortcut-show-last-migraine")
                }
            }
        }.apply { showProgressDialog = false }.apply { useNewProgressDialogStyle = true }.execute()
    }

    /**
     * Links the most recent menstruation event found within the 35 duration window before the
     * migraine start. If none is found, all three period fields are cleared so stale links do not
     * remain.
     */
    fun loadPeriodEvent() {
        val migraine = migraineEvent ?: return
        val migraineService = MigraineServiceFactory.migraineService
        val periodEvent = migraineService.findLastRecentMenstruationEventWithinDurationFromDate(migraine.startTime, 35)
        if (periodEvent != null) {
            migraine.periodEventServerId = periodEvent.getServerId()
            migraine.periodEventClientId = periodEvent.getClientId()
            val periodEventStartTime = periodEvent.getStartTime()

            val zoneId = ZoneId.systemDefault()

            // Both instants are converted to calendar days in the device zone before counting. For
            // example, a period that starts two local days before the migraine gives 2 days
            // between, so daysOfPeriod becomes 3.
            val eventStartTime = Instant.ofEpochMilli(periodEventStartTime.time).atZone(zoneId).toLocalDate()
            val migraineStartTime = Instant.ofEpochMilli(migraine.startTime.time).atZone(zoneId).toLocalDate()
            // the day the period starts counts as day 1
            migraine.daysOfPeriod = ChronoUnit.DAYS.between(eventStartTime, migraineStartTime) + 1
        } else {
            migraine.periodEventServerId = null
            migraine.periodEventClientId = null
            migraine.daysOfPeriod = null
        }
    }

    /**
     * Replaces the stored intent so that later getIntent reads, such as the one in
     * updateMigraineFromShortcut, see the new extras. Both sub-screen extras are acted on at once,
     * and only if a record is already loaded.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.intent = intent

        intentConsumed = false

        if (intent.hasExtra("FROM_RUNNING_MIGRAINE_NOTIFICATION_OPEN_SUB_SCREEN")) {
            handleRunningNotificationIntent(intent)
        }

        if (intent.hasExtra("SHOW_SUB_SCREEN_INDEX")) {
            handleSubScreenIntent(intent)
        }
    }

    private fun handleSubScreenIntent(intent: Intent) {
        if (migraineEvent == null) return

        val showIndex = intent.getIntExtra("SHOW_SUB_SCREEN_INDEX", -1)

        if (showIndex != -1) {
            updatePending = true
            onClickGoActivityResult(showIndex, null)
        }
    }

    /**
     * Indices 3 and 14 are tracked and set updatePending. Any other index still opens its step
     * through onClickGoActivityResult, and an absent extra reads as 0, which opens nothing.
     */
    private fun handleRunningNotificationIntent(intent: Intent) {
        if (migraineEvent == null) return

        val notificationSubScreenIndex = intent.getIntExtra("FROM_RUNNING_MIGRAINE_NOTIFICATION_OPEN_SUB_SCREEN", 0)
        when (notificationSubScreenIndex) {
            3 -> {
                Analytics.sendEventToAnalytics(this, "running-migraine-notification-click-meds")
                updatePending = true
            }
            14 -> {
                Analytics.sendEventToAnalytics(this, "running-migraine-notification-click-notes")
                updatePending = true
            }
            else -> {

            }
        }
        onClickGoActivityResult(notificationSubScreenIndex, null)
    }

    /**
     * Each index starts its screen with a request code equal to the index, so onActivityResult can
     * tell the steps apart by requestCode. Indices 9, 17, 20 and any index not listed start
     * nothing and leave the promise stored. Most branches require migraineEvent to be non-null.
     */
    fun onClickGoActivityResult(wizardStepActivityIndex: Int, promise: Promise? = null, eventBundle: Bundle? = null) {
        this.pendingPromise = promise
        when (wizardStepActivityIndex) {
            1 -> {
                val triggerIntent = PainTriggersWizardStepActivity.createStartIntent(this, migraineEvent!!.clientId)
                startIntentForResult(triggerIntent, 1)
            }
            2 -> {
                val painReliefIntent = ReliefWizardStepActivity.createStartIntent3(this, migraineEvent!!.clientId)
                startIntentForResult(painReliefIntent, 2)
            }
            3 -> {
                val medicationIntent = MedicationWizardStepActivity.createStartIntent(this, migraineEvent!!.clientId)
                startIntentForResult(medicationIntent, 3)
            }
            4 -> {
                val factory = LocationStepContext.Factory()
                // Steps 4, 5, 8 and 16 use the same options screen with different step contexts.
                // Steps 7 and 10 use the no-action variant.
                val locationIntent = OptionsWizardStepActivity.createStartIntent(this, OptionsWizardStepActivity::class.java, factory, migraineEvent!!.clientId)
                startIntentForResult(locationIntent, 4)
            }
            5 -> {
                val factory = AuraStepContext.Factory()
                val auraIntent = OptionsWizardStepActivity.createStartIntent(this, OptionsWizardStepActivity::class.java, factory, migraineEvent!!.clientId)
                startIntentForResult(auraIntent, 5)
            }
            6 -> {
                val symptomsIntent = SymptomsWizardStepActivity.createStartIntent4(this, migraineEvent!!.clientId)
                startIntentForResult(symptomsIntent, 6)
            }
            7 -> {
                val factory = BothersomeSymptomStepContext.Factory()
                val bothersomeSymptomStepIntent = OptionsWizardStepActivity.createStartIntent(this, NoActionOptionsWizardStepActivity::class.java, factory, migraineEvent!!.clientId)
                startIntentForResult(bothersomeSymptomStepIntent, 7)
            }
            8 -> {
                val factory = AffectedActivitiesStepContext.Factory()
                val affectedActivitiesIntent = OptionsWizardStepActivity.createStartIntent(this, OptionsWizardStepActivity::class.java, factory, migraineEvent!!.clientId)
                startIntentForResult(affectedActivitiesIntent, 8)
            }
            10 -> {
                val factory = MenstrualCycleStepContext.Factory()
                val menstrualCycleIntent = OptionsWizardStepActivity.createStartIntent(this, NoActionOptionsWizardStepActivity::class.java, factory, migraineEvent!!.clientId)
                startIntentForResult(menstrualCycleIntent, 10)
            }
            11 -> {
                val startPeriodIntent = MigrainePeriodWizardStepActivity.createStartIntent(this, migraineEvent!!.clientId)
                startIntentForResult(startPeriodIntent, 11)
            }
            12 -> {
                val painLocationStepIntent = PainLocationWizardStepActivity.createStartIntent(this, migraineEvent!!.clientId)
                startIntentForResult(painLocationStepIntent, 12)
            }
            13 -> {
                val migraineIntensityIntent = MigraineIntensityWizardStepActivity.createIntent(this, migraineEvent!!.clientId)
                startIntentForResult(migraineIntensityIntent, 13)
            }
            14 -> {
                val userNotesWizardStepIntent = UserNotesWizardStepActivity.createStartIntent(this, migraineEvent!!.clientId)
                startIntentForResult(userNotesWizardStepIntent, 14)
            }
            15 -> {
                // Step 15 is the only one that tolerates a missing record. It falls back to the
                // last known location and the current time.
                val coordinate = migraineEvent?.coordinate ?: getGeolocationDao().getLastLocation2()
                val startTime = migraineEvent?.startTime ?: Date()
                val pickLocationIntent = LocationPickerWeatherActivity.createStartIntent(this, startTime.time, coordinate)
                startIntentForResult(pickLocationIntent, 15)
            }
            16 -> {
                val factory = AttackTypeStepContext.Factory()
                val attackTypeIntent = OptionsWizardStepActivity.createStartIntent(this, OptionsWizardStepActivity::class.java, factory, migraineEvent!!.clientId)
                startIntentForResult(attackTypeIntent, 16)
            }
            18 -> {
                // An existing prior-sleep record is edited. Otherwise a daily record is opened for
                // the day before the migraine start.
                val dailySleepIntent = if (migraineEvent!!.priorSleep != null) {
                    DailyRecordActivity.createStartIntent(this, migraineEvent!!.priorSleep.clientId)
                } else {
                    // the day before the migraine started
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0000"))
                    calendar.time = migraineEvent!!.startTime
                    calendar.add(Calendar.DAY_OF_YEAR, -1)
                    DailyRecordActivity.createStartIntent(this, calendar)
                }
                startIntentForResult(dailySleepIntent, 18)
            }
            19 -> {
                val event = migraineEvent!!
                // A linked period is opened for editing by its client id. Without one, a new
                // period record is opened.
                if(event.periodEventServerId != null){
                    Analytics.logEventWithProperties("summary-click-menstruation-UPDATEEVENT",null, AnalyticsTrackingType.BRAZE)
                    val editIntent = HealthEventRecordActivity.createIntent(
                        this, event.periodEventClientId, HealthEventType.PERIOD
                    )
                    startIntentForResult(editIntent, 19)
                }
                else {
                    Analytics.logEventWithProperties("summary-click-menstruation-NOEVENT",null, AnalyticsTrackingType.BRAZE)
                    val newIntent = HealthEventRecordActivity.createIntent(
                        this, HealthEventType.PERIOD
                    )
                    startIntentForResult(newIntent, 19)
                }

            }
            21 -> {
                val startTrackingIntent = MigraineJourneyActivity.createIntent( this, migraineEvent!!.clientId)
                startIntentForResult(startTrackingIntent, 21)
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Tracing the check: with no promise, the let gives null, which is not false, so the
        // result is skipped unless updatePending is set. With a promise, the let gives false and
        // processing goes on.
        if (pendingPromise?.let { false } != false && !updatePending) return

        // The rest runs on the IO dispatcher, so the service calls and the promise settling happen
        // off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            if (resultCode == RESULT_OK && data != null && data.extras != null) {
                // The location picker returns coordinates, not an event. Missing extras read as
                // 0.0. The location is saved and the promise gets a map holding latitude and
                // longitude.
                if (requestCode == 15) {
                    if (getMigraine() != null) {
                        val latitude = data.getDoubleExtra("location.latitude",0.0);
                        val longitude = data.getDoubleExtra("location.longitude",0.0);
                        MigraineUtil.saveMigraineLocation(latitude, longitude, getMigraine()!!, this@RNMigraineSummaryActivity);
                        val locationMap = Arguments.createMap()
                            pendingPromise?.let {
                                WritableMapPutter.putValue(locationMap,"latitude",latitude)
                                WritableMapPutter.putValue(locationMap,"longitude",longitude)
                               it.resolve(locationMap) 
                          }
                      
                    } else {
                        pendingPromise?.reject("NO_RESULT", "Migraine not updated")
                    }
                    pendingPromise = null
                    return@launch
                }

                // Steps that return an edited event are merged field by field. endedEvents is true
                // when any record overlapping this migraine has an end time.
                if (data.extras!!.getSerializable("MIGRAINE_EVENT") != null) {
                    val serializable = data.extras!!.getSerializable("MIGRAINE_EVENT")
                    applyWizardResult(serializable as MigraineEvent, requestCode)
                    pendingPromise?.let {
                        val migraine = getMigraine()
                        if (migraine != null){
                            val overlapping = MigraineServiceFactory.migraineService.getOverlappingRecordsWithMigraineById(migraine.clientId)
                            val endedEvents = overlapping.any { migraineItem -> migraineItem.endTime != null }
                            it.resolve(MigraineUtil.convertMigraineToMap(migraine, this@RNMigraineSummaryActivity, endedEvents))
                        }else {
                            it.resolve(null)
                        }
                    }
                    pendingPromise = null
                    flushPendingUpdate()
                }
                // Wizard state is touched only on the main thread, and marking it dirty tells the
                // wizard its event changed.
                withContext(Dispatchers.Main) {
                    if (isWizardStarted()) {
                        MigraineWizard.getWizard().markDirty()
                    }
                }
                // The promise is still set here only when the extras held no event, so the caller
                // is told nothing changed.
                pendingPromise?.reject("NO_RESULT", "Migraine not updated")
                pendingPromise = null
            } else {
                if (requestCode == 18) {
                    attachPriorSleep()
                    pendingPromise?.let {
                        val migraine = getMigraine()
                        if (migraine != null){
                            val overlapping = MigraineServiceFactory.migraineService.findMigrainesInPeriod(migraine.startTime, migraine.endTime, false)
                            val endedEvents = overlapping.size > 1
                            it.resolve(MigraineUtil.convertMigraineToMap(migraine, this@RNMigraineSummaryActivity, endedEvents))
                        }else {
                            it.resolve(null)
                        }
                    }                    
                    pendingPromise = null
                    return@launch
                }
                if (requestCode == 19) {
                    loadPeriodEvent()
                    pendingPromise?.let {
                        val migraine = getMigraine()
                        if (migraine != null){
                            val overlapping = MigraineServiceFactory.migraineService.findMigrainesInPeriod(migraine.startTime, migraine.endTime, false)
                            val endedEvents = overlapping.size > 1
                            it.resolve(MigraineUtil.convertMigraineToMap(migraine, this@RNMigraineSummaryActivity, endedEvents))
                        }else {
                            it.resolve(null)
                        }
                    }                    
                    pendingPromise = null
                    return@launch
                }

                if (requestCode == 21) {
                    // Step 21 reloads the record by the intent id and notifies JS, on top of the
                    // rejection below.
                    updateMigraineFromShortcut()
                }

                // Any promise still set is rejected. CancellationException is rethrown so
                // coroutine cancellation still propagates, and other exceptions are logged.
                if(pendingPromise != null){
                    try {
                        pendingPromise?.reject("NO_RESULT", "Migraine not updated")
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        if (e is CancellationException) {
                            throw e
                        } else {
                            MainApplication.logException(TAG, e)
                        }
                    }
                }

            }
        }
    }

    /**
     * Copies only the fields that the given step edits from the returned event into the record on
     * screen. Steps 2 and 3 both copy relief actions and medication intakes, because each screen
     * can change both. A null result, or a step not listed here, changes nothing.
     */
    fun applyWizardResult(result: MigraineEvent?, stepIndex: Int) {
        if (result == null) {
            return
        }
        when (stepIndex) {
            1 -> migraineEvent?.setTriggers(result.getTriggers())
            2 -> {
                migraineEvent?.painReliefActions = result.painReliefActions
                migraineEvent?.medicationIntakes = result.medicationIntakes
            }
            3 ->{
                migraineEvent?.medicationIntakes = result.medicationIntakes
                migraineEvent?.painReliefActions = result.painReliefActions

            }
            4 -> migraineEvent?.location = result.location
            5 -> migraineEvent?.setAuras(result.getAuras())
            6 -> migraineEvent?.setSymptoms(result.getSymptoms())
            7 -> migraineEvent?.setBothersomeSymptom(result.getBothersomeSymptom())
            8 -> migraineEvent?.setAffectedActivities(result.getAffectedActivities())
            10 -> {
                // The period link is refreshed before the new menstrual-cycle relation is stored.
                loadPeriodEvent()
                migraineEvent?.setMenstrualCycleStatusRelation(result.getMenstrualCycleStatusRelation())
            }
            11 -> {
                migraineEvent?.startTime = result.startTime
                migraineEvent?.endTime = result.endTime
                migraineEvent?.endTimeZone = result.endTimeZone
                migraineEvent?.timeZone = result.timeZone
                migraineEvent?.startTimeUnsure = result.startTimeUnsure
                migraineEvent?.endTimeUnsure = result.endTimeUnsure
                migraineEvent?.painReliefActions = result.painReliefActions
                migraineEvent?.medicationIntakes = result.medicationIntakes
                // Changing the period can move the start time, which changes which period and
                // sleep records apply.
                checkStartTimeChanged()
            }
            12 -> {
                migraineEvent?.setPainPositionRelations(result.getPainPositionRelations())
            }
            13 -> {
                migraineEvent?.setPainIntensityRelation(result.getPainIntensityRelation())
            }
            14 -> {
                migraineEvent?.userNotes = result.userNotes
            }
            16 -> {
                migraineEvent?.setAttackTypes(result.getAttackTypes())
            }
            else -> {}
        }
    }

    /**
     * Links the latest sleep record found within the 24 duration window before the migraine start,
     * or clears the link when none is found.
     */
    fun attachPriorSleep() {
        val event = migraineEvent ?: return
        val sleep = MigraineServiceFactory.migraineService.findLastRecentSleepRecordWithInDurationFromTime(event.startTime, 24)
        if (sleep != null) {
            event.priorSleepServerId = sleep.getServerId()
            event.priorSleep = MigraineSleepInfo(sleep)
        } else {
            event.priorSleepServerId = null
            event.priorSleep = null
        }
    }

    fun setMigraine(migraine: MigraineEvent?) {
        this.migraineEvent = migraine
    }

    fun getMigraine(): MigraineEvent? {
        return migraineEvent
    }

    fun isOpenedFromWizard(): Boolean = wizardStarted

    fun isWizardStarted(): Boolean {
        return wizardStarted
    }

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    fun hideProgressDialog() {
        progressController.reset()
    }

    /**
     * Always enabled. While the wizard runs, back first moves the wizard a step back on the
     * executor. Otherwise it finishes this screen.
     */
    private inner class BackPressHandler : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (isWizardStarted()) {
                PreviousStepTask().executeOnExecutor(MigraineService.EXECUTOR)
            } else {
                finish()
            }
        }

        private inner class PreviousStepTask : ProgressDialogTask<Void, ValidatedEntity<*>>(this@RNMigraineSummaryActivity) {
            override fun doInBackground2(vararg params: Void): ValidatedEntity<*> {
                return MigraineWizard.getWizard().goBack()
            }

            override fun onSuccess(result: ValidatedEntity<*>) {
                // A failed step change shows its translated validation message and keeps the user
                // here.
                if (!result.isValid) {
                    ToastUtils.getToastInstance(this@RNMigraineSummaryActivity, TranslationUtils.getTranslatedTextForMigraine(@Suppress("UNCHECKED_CAST") (result as ValidatedEntity<MigraineEvent>)), Toast.LENGTH_SHORT).show()
                } else {
                    if (isVisible()) {
                        // Disabling this callback for a moment lets the re-dispatched back press
                        // reach the next handler instead of looping back into this one.
                        isEnabled = false
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }

            override fun onError(e: Exception) {
                // A NotPersistedException is only logged. Other errors go to the base task's
                // handling.
                if (e is NotPersistedException) {
                    Logger.error(e, "NotPersistedException")
                    MainApplication.logException(TAG, e)
                } else {
                    super.onError(e)
                }
            }
        }
    }
}
