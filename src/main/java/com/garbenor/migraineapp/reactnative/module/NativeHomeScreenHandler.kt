/*
 * Exposes home-screen operations to JavaScript as React Native bridge methods: reading counts and
 * one-off dialog flags, storing which home cards are shown, and opening native action sheets for
 * card menus. Card state lives in the settings repository under string keys such as
 * SHOW_JOURNEY_CARD. Read methods resolve a Promise with values from those keys. Write paths
 * change the keys and then emit a "bottomSheetResult" event so the script side can redraw.
 * Database counts and share-request deletion run on the class's own coroutine scope on the IO
 * dispatcher, switching to Main only to show toasts, and the sheet builders need a current
 * FragmentActivity.
 */
package com.garbenor.migraineapp.reactnative.module

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.Space
import analytics.Analytics
import androidx.fragment.app.FragmentActivity
import app.dialog.ActionSheetFragment
import app.dialog.ActionDialogFragment
import app.resources.R
import app.ui.binding.LinearRootBinding
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.reactnative.RNEventEmitter
import com.garbenor.migraineapp.reactnative.util.bottomsheet.BottomSheetType
import com.garbenor.migraineapp.util.PlayStoreUtils
import com.garbenor.migraineapp.util.writableMapOf
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.view.activity.main.MainScreenActivity
import com.garbenor.migraineapp.view.activity.main.MainScreenHelper
import com.garbenor.migraineapp.view.activity.garvodor.ReportSharingRepository
import com.garbenor.service.inapppurchase.SubscriptionHandlerProvider
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import toast.ToastUtils
import services.common.MeasurementSystem
import di.DependencyInjection
import kotlin.coroutines.CoroutineContext

/**
 * Implements CoroutineScope so that the bare launch calls in this class run in the private scope
 * below rather than in a global one.
 */
class NativeHomeScreenHandler(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), CoroutineScope {
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, so a failing count
     * query does not stop later launches. Default is only the fallback dispatcher, since each
     * launch in this class names IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Delegates to scope so that launch and withContext inside this class share its job.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Used only by deleteDoctorShareRequest; resolved through the injection delegate rather than
     * constructed here.
     */
    private val reportSharingRepository: ReportSharingRepository by DependencyInjection.inject(
        ReportSharingRepository::class.java
    )
    /**
     * JavaScript looks the module up under this name, and the same constant is the namespace
     * passed to RNEventEmitter for bottomSheetResult events.
     */
    override fun getName(): String {
        return MODULE_NAME
    }

    /**
     * The same remote config flag decides, in the home settings sheet, whether the medication
     * reminders switch or the treatment manager switch is shown.
     */
    @ReactMethod
    fun isMedicationRemindersEnabled(promise: Promise?) {
        promise?.resolve(RemoteConfig.isMedicationRemindersEnabled())
    }

    /**
     * The count query runs on IO so the bridge thread is not blocked, and the promise resolves
     * later from that IO thread. With a null promise the query still runs, but nothing is
     * returned.
     */
    @ReactMethod
    fun getConfirmedSleepCount(promise: Promise?) {
        launch(Dispatchers.IO) {
            val confirmedSleepsCount =
                MigraineServiceFactory.migraineService.countConfirmedSleeps()
            promise?.resolve(confirmedSleepsCount)
        }
    }

    /**
     * Same pattern as getConfirmedSleepCount, counting completed migraines instead.
     */
    @ReactMethod
    fun getFinishedMigraineCount(promise: Promise?) {
        launch(Dispatchers.IO) {
            val finishedMigrainesCount =
                MigraineServiceFactory.migraineService.countCompleteMigraines()
            promise?.resolve(finishedMigrainesCount)
        }
    }

    /**
     * Turns one card off by writing false under its settings key, and a name matching no constant
     * is ignored. For example, "JOURNEY" sets SHOW_JOURNEY_CARD to false. No event is emitted
     * here, unlike the sheet actions.
     */
    @ReactMethod
    fun hideCard(cardName: String) {
        when (cardName) {
            PRESSURE_VARIATION_FORECAST -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_PRESSURE_FORECAST_CARD", false).apply()
            }

            DOCTOR_APPOINTMENT -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_DOCTOR_APPOINTMENT_CARD", false).apply()
            }

            MEDICATION_REMINDERS -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_MEDICATION_REMINDERS_CARD", false).apply()
            }

            MIGRAINE_RISK -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_MIGRAINE_RISK_CARD", false).apply()
            }

            TREATMENT_MANAGER -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_TREATMENT_MANAGER_CARD", false).apply()
            }

            MB_PLUS -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_PEXTERNAL_PRODUCT_CARDS", false).apply()
            }

            TRIGGER_TRACKER -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_TRIGGER_TRACKER_CARD", false).apply()
            }

            JOURNEY -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_JOURNEY_CARD", false).apply()
            }

            // DAILY_POLL writes SHOW_TAYLOR_POLL_CARD, but getDisplayPreferences never reads that
            // key and always reports the poll as visible.
            DAILY_POLL -> {
                SettingsRepositoryFactory.instance.edit().putBoolean("SHOW_TAYLOR_POLL_CARD", false).apply()
            }
        }
    }

    /**
     * Resolves the same map that the sheets emit after changes, so both paths give the script side
     * one shape.
     */
    @ReactMethod
    fun getCardDisplayPreferences(promise: Promise?) {
        promise?.resolve(getDisplayPreferences())
    }

    /**
     * Overwrites all card keys in one edit block from the map sent by the script side. Each of the
     * eight card names is read from the map, so the caller is expected to send all of them.
     * MIGRAINE_RISK is included here but has no field in HomeScreenSettings.
     */
    @ReactMethod
    fun setCardDisplayPreferences(displayPreferences: ReadableMap) {
        SettingsRepositoryFactory.instance.edit {
            // The poll key is set back to true on every call whatever the map holds, which undoes
            // an earlier hideCard(DAILY_POLL).
            putBoolean(
                "SHOW_TAYLOR_POLL_CARD",
                true
            )
            putBoolean(
                "SHOW_PRESSURE_FORECAST_CARD",
                displayPreferences.getBoolean(PRESSURE_VARIATION_FORECAST)
            )
            putBoolean(
                "SHOW_TREATMENT_MANAGER_CARD",
                displayPreferences.getBoolean(TREATMENT_MANAGER)
            )
            putBoolean(
                "SHOW_MEDICATION_REMINDERS_CARD",
                displayPreferences.getBoolean(MEDICATION_REMINDERS)
            )
            putBoolean(
                "SHOW_DOCTOR_APPOINTMENT_CARD",
                displayPreferences.getBoolean(DOCTOR_APPOINTMENT)
            )
            putBoolean("SHOW_PEXTERNAL_PRODUCT_CARDS", displayPreferences.getBoolean(MB_PLUS))
            putBoolean(
                "SHOW_MIGRAINE_RISK_CARD",
                displayPreferences.getBoolean(MIGRAINE_RISK)
            )
            putBoolean(
                "SHOW_TRIGGER_TRACKER_CARD",
                displayPreferences.getBoolean(TRIGGER_TRACKER)
            )
            putBoolean(
                "SHOW_JOURNEY_CARD",
                displayPreferences.getBoolean(JOURNEY)
            )
        }
    }

    /**
     * Both dialog checks read flags that default to false when never written. They are only read
     * here and never cleared.
     */
    @ReactMethod
    fun needsToShowWhatsNewDialog(promise: Promise?) {
        promise?.resolve(SettingsRepositoryFactory.instance.getBoolean("PREF_SHOW_WHATS_NEW_DIALOG", false))
    }

    @ReactMethod
    fun needsToShowAppUpdateDialog(promise: Promise?) {
        promise?.resolve(SettingsRepositoryFactory.instance.getBoolean("PREF_SHOW_APP_UPDATE_DIALOG", false))
    }

    /**
     * Does nothing when no activity is in the foreground.
     */
    @ReactMethod
    fun onClickUpdateNowButton() {
        if (reactApplicationContext.currentActivity != null) {
            PlayStoreUtils.openPlayStore(reactApplicationContext.currentActivity!!)
        }
    }

    /**
     * One-shot flag: a true value is cleared before resolving. Example: stored true, so the key is
     * set to false and the promise gets true. The next call reads false, writes nothing and
     * resolves false, until the flag is set again elsewhere.
     */
    @ReactMethod
    fun needScrollToPressureCard(promise: Promise?) {
        val instance = SettingsRepositoryFactory.instance
        val needScroll =
            instance.getBoolean("PREF_NEED_SCROLL_TO_PRESSURE_CARD", false)
        // Skips the write when the flag is already false, so a plain read causes no edit.
        if (needScroll) {
            instance.edit().putBoolean("PREF_NEED_SCROLL_TO_PRESSURE_CARD", false).apply()
        }
        promise?.resolve(needScroll)
    }

    @ReactMethod
    fun needsToShowDisableMigraineFreeDaysNotificationDialog(promise: Promise?) {
        promise?.resolve(
            SettingsRepositoryFactory.instance.getBoolean("PREF_SHOW_DISABLE_NOTIFICATION_DIALOG", false)
        )
    }

    @ReactMethod
    fun needsToShowDeletedEventDialog(promise: Promise?) {
        promise?.resolve(SettingsRepositoryFactory.instance.getBoolean("PREF_SHOW_EVENT_NOT_EXIST_DIALOG", false))
    }

    /**
     * Stores the disable preference, cancels the notification, logs the choice and blocks further
     * dialogs on the main screen. All of it is skipped when no activity is current.
     */
    @ReactMethod
    fun onClickYesDisableButton() {
        if (reactApplicationContext.currentActivity != null) {
            MainScreenHelper.setDefaultSharedPrefKeyToTrue(
                reactApplicationContext.currentActivity!!,
                "disable_migraine_free_notifications"
            )
            MainScreenHelper.cancelNotification(101)
            Analytics.sendEventToAnalytics(
                reactApplicationContext.currentActivity!!,
                "migraine-free-notification-click-yes"
            )

            // The dialog block is set only when the current activity is the main screen; other
            // activities still get the preference and analytics steps.
            if (reactApplicationContext.currentActivity is MainScreenActivity) {
                val activity = reactApplicationContext.currentActivity as MainScreenActivity
                activity.setDialogBlocked(true)
            }
        }
    }

    /**
     * The "no" answer only logs the choice and blocks dialogs; no preference is written.
     */
    @ReactMethod
    fun onClickNoDisableButton() {
        if (reactApplicationContext.currentActivity != null) {
            Analytics.sendEventToAnalytics(
                reactApplicationContext.currentActivity!!,
                "migraine-free-notification-click-no"
            )
            if (reactApplicationContext.currentActivity is MainScreenActivity) {
                val activity = reactApplicationContext.currentActivity as MainScreenActivity
                activity.setDialogBlocked(true)
            }
        }
    }

    /**
     * Builds the visibility map keyed by the card-name constants, reading the settings afresh on
     * each call. Every card defaults to true when its key was never written.
     */
    private fun getDisplayPreferences(): WritableMap {
        val result = WritableNativeMap()
        val showPressureForecastCard =
            SettingsRepositoryFactory.instance.getBoolean(
                "SHOW_PRESSURE_FORECAST_CARD", true
            )
        val showTreatmentManagerCard =
            SettingsRepositoryFactory.instance.getBoolean("SHOW_TREATMENT_MANAGER_CARD", true)
        val showMedicationRemindersCard =
            SettingsRepositoryFactory.instance.getBoolean("SHOW_MEDICATION_REMINDERS_CARD", true)
        val showDoctorAppointmentCard =
            SettingsRepositoryFactory.instance.getBoolean("SHOW_DOCTOR_APPOINTMENT_CARD", true)
        val showExternalProductCards =
            SettingsRepositoryFactory.instance.getBoolean("SHOW_PEXTERNAL_PRODUCT_CARDS", true)
        val showMigraineRiskCard = SettingsRepositoryFactory.instance.getBoolean("SHOW_MIGRAINE_RISK_CARD", true)
        val showTriggerTrackerCard = SettingsRepositoryFactory.instance.getBoolean("SHOW_TRIGGER_TRACKER_CARD", true)
        val showJourneyCard = SettingsRepositoryFactory.instance.getBoolean("SHOW_JOURNEY_CARD", true)

        // The daily poll card is always reported as visible
        result.putBoolean(DAILY_POLL, true)
        result.putBoolean(PRESSURE_VARIATION_FORECAST, showPressureForecastCard)
        result.putBoolean(TREATMENT_MANAGER, showTreatmentManagerCard)
        result.putBoolean(MEDICATION_REMINDERS, showMedicationRemindersCard)
        result.putBoolean(DOCTOR_APPOINTMENT, showDoctorAppointmentCard)
        // The MB_PLUS entry is backed by SHOW_PEXTERNAL_PRODUCT_CARDS, the same key that hideCard
        // and the sheets use.
        result.putBoolean(MB_PLUS, showExternalProductCards)
        result.putBoolean(MIGRAINE_RISK, showMigraineRiskCard)
        result.putBoolean(TRIGGER_TRACKER, showTriggerTrackerCard)
        result.putBoolean(JOURNEY, showJourneyCard)

        return result
    }

    /**
     * Looked up from the React context on first use. When no weather module is returned this stays
     * null, the weather items do nothing and the location label falls back to the default name.
     */
    private val nativeWeatherHandler: NativeWeatherHandler? by lazy {
        reactContext.getNativeModule(NativeWeatherHandler::class.java)
    }


    /**
     * Snapshot of the switchable cards for the home settings sheet. As a data class its equality
     * compares all seven flags, which Save relies on to detect changes. Migraine risk and the
     * daily poll have no field.
     */
    data class HomeScreenSettings(
        val pressureVariationForecast: Boolean,
        val treatmentManager: Boolean,
        val medicationReminders: Boolean,
        val doctorAppointment: Boolean,
        val mbPlus: Boolean,
        val triggerTracker: Boolean,
        val journey: Boolean
    )

    /**
     * Opens the menu sheet for the card named by type, which must be an exact BottomSheetType
     * name. Any other name, or no FragmentActivity in front, returns with nothing shown.
     */
    @ReactMethod
    fun showBottomSheet(type: String) {
        val fragmentManager =
            (reactApplicationContext.currentActivity as? FragmentActivity)?.supportFragmentManager
                ?: return
        val activity = reactApplicationContext.currentActivity ?: return
        /**
         * valueOf is case-sensitive and throws for unknown names, so "journey" lands in the catch
         * and no sheet appears, while "JOURNEY" succeeds.
         */
        val bottomSheetType = try {
            BottomSheetType.valueOf(type)
        } catch (e: Exception) {
            return
        }
        /**
         * ActionSheetFragment.build collects the header, items and buttons set inside the block;
         * the branches only decide which of them are added.
         */
        val actionSheet = ActionSheetFragment.build {
            when (bottomSheetType) {
                // Each of these cards gets a single hide item. Its listener writes false under the
                // enum's sharedPreferencesKey, skipping the write when that key is null, then
                // emits type mapped to false. The constants here hold the same strings as the enum
                // names, so the event key matches the one in getDisplayPreferences, for example
                // {"JOURNEY": false}.
                BottomSheetType.TREATMENT_MANAGER,
                BottomSheetType.MEDICATION_REMINDERS,
                BottomSheetType.DOCTOR_APPOINTMENT,
                BottomSheetType.MB_PLUS,
                BottomSheetType.MIGRAINE_RISK,
                BottomSheetType.TRIGGER_TRACKER,
                BottomSheetType.JOURNEY
                -> {
                    setHeader(emptyHeader())
                    addContentItem(
                        basicContentItem(
                            imageRes = R.drawable.ICON_ACTION,
                            textRes = R.string.HIDE_CARD,
                            onClickListener = { _ ->
                                bottomSheetType.sharedPreferencesKey?.let {
                                    SettingsRepositoryFactory.instance.edit {
                                        putBoolean(
                                            it,
                                            false
                                        )
                                    }
                                }
                                RNEventEmitter.emit(
                                    reactApplicationContext, MODULE_NAME, "bottomSheetResult",
                                    writableMapOf(type to false)
                                )
                            }
                        )
                    )
                }

                // The pressure card adds three weather actions after the hide item. The labels are
                // built once when the sheet is created, so a unit or location change while it is
                // open is not shown.
                BottomSheetType.PRESSURE_VARIATION_FORECAST -> {
                    // A missing unit setting falls back to METRIC, and the elvis also covers a
                    // null return from getString.
                    val measurementSystem = MeasurementSystem.valueOf(
                        SettingsRepositoryFactory.instance.getString(
                            "UNIT_OF_MEASUREMENT",
                            MeasurementSystem.METRIC.toString()
                        )
                            ?: MeasurementSystem.METRIC.toString()
                    )
                    // Only METRIC maps to the metric unit label; any other system shows the
                    // imperial one.
                    val standardUnit = when (measurementSystem) {
                        MeasurementSystem.METRIC -> R.string.UNIT_METRIC
                        else -> R.string.UNIT_IMPERIAL
                    }
                    val standardUnitString = activity.getString(standardUnit)
                    val formattedLocationName =
                        nativeWeatherHandler?.getLocationName() ?: activity.getString(R.string.DEFAULT_LOCATION_NAME)
                    setHeader(emptyHeader())
                    addContentItem(
                        basicContentItem(
                            imageRes = R.drawable.ICON_ACTION,
                            textRes = R.string.HIDE_CARD,
                            onClickListener = { _ ->
                                bottomSheetType.sharedPreferencesKey?.let {
                                    SettingsRepositoryFactory.instance.edit {
                                        putBoolean(
                                            it, false
                                        )
                                    }
                                }
                                RNEventEmitter.emit(
                                    reactApplicationContext, MODULE_NAME,
                                    "bottomSheetResult", writableMapOf(type to false)
                                )
                            }
                        )
                    )
                    // These three items forward to the weather module and do nothing when it is
                    // absent.
                    addContentItem(
                        basicContentItem(
                            imageRes = R.drawable.ICON_WEATHER_ALERT,
                            textRes = R.string.WEATHER_ALERT_SETTINGS,
                            onClickListener = { _ ->
                                nativeWeatherHandler?.openWeatherAlertSetting()
                            }
                        )
                    )
                    addContentItem(
                        basicContentItem(
                            imageRes = R.drawable.ICON_METRICS,
                            text = activity.getString(R.string.ADJUST_METRICS_FORMAT, standardUnitString),
                            onClickListener = {
                                nativeWeatherHandler?.openAdjustMetrics()
                            }
                        )
                    )
                    addContentItem(
                        basicContentItem(
                            imageRes = R.drawable.ICON_LOCATION,
                            text = activity.getString(R.string.ADJUST_LOCATION_FORMAT, formattedLocationName),
                            onClickListener = {
                                nativeWeatherHandler?.adjustLocation()
                            }
                        )
                    )
                }

                // Same hide flow as the simple cards, but with the poll-specific label.
                BottomSheetType.DAILY_POLL -> {
                    setHeader(emptyHeader())
                    addContentItem(
                        basicContentItem(
                            imageRes = R.drawable.ICON_ACTION,
                            textRes = R.string.HIDE_DAILY_POLL,
                            onClickListener = { _ ->
                                bottomSheetType.sharedPreferencesKey?.let {
                                    SettingsRepositoryFactory.instance.edit {
                                        putBoolean(
                                            it,
                                            false
                                        )
                                    }
                                }
                                RNEventEmitter.emit(
                                    reactApplicationContext, MODULE_NAME, "bottomSheetResult",
                                    writableMapOf(type to false)
                                )
                            }
                        )
                    )
                }

                // Home settings is a switch list over a snapshot of the stored flags, and changes
                // are saved only through the Save button.
                BottomSheetType.HOME_SETTINGS -> {
                    val instance = SettingsRepositoryFactory.instance
                    // Every flag defaults to true, matching getDisplayPreferences, so with nothing
                    // stored all switches start on.
                    val settings = HomeScreenSettings(
                        pressureVariationForecast = instance.getBoolean(
                            "SHOW_PRESSURE_FORECAST_CARD",
                            true
                        ),
                        treatmentManager = instance.getBoolean("SHOW_TREATMENT_MANAGER_CARD", true),
                        medicationReminders = instance.getBoolean(
                            "SHOW_MEDICATION_REMINDERS_CARD",
                            true
                        ),
                        doctorAppointment = instance.getBoolean("SHOW_DOCTOR_APPOINTMENT_CARD", true),
                        mbPlus = instance.getBoolean("SHOW_PEXTERNAL_PRODUCT_CARDS", true),
                        triggerTracker = instance.getBoolean("SHOW_TRIGGER_TRACKER_CARD", true),
                        journey = instance.getBoolean("SHOW_JOURNEY_CARD", true),
                    )
                    // Working copy captured by every switch listener. Each toggle replaces it with
                    // a copy, leaving settings untouched as the baseline that Save compares
                    // against.
                    var displayPreferences = settings.copy()

                    setHeader(titleHeader(R.string.HOME_SETTINGS_TITLE))
                    // Adds a view inflated from LinearRootBinding as the first content item, above
                    // the switches.
                    addContentItem(
                        customContentItem(
                            viewProvider = { context, dialogController ->
                                val binding = LinearRootBinding.inflate(
                                    LayoutInflater.from(context),
                                    null,
                                    false
                                )
                                binding.root

                            }
                        )
                    )
                    // Each switch starts from the snapshot value and only updates the working
                    // copy; nothing is stored until Save.
                    addContentItem(
                        switchItem(
                            textRes = R.string.PRESSURE_FORECAST_LABEL,
                            checked = settings.pressureVariationForecast,
                            onCheckedChangeListener = { _, checked ->
                                displayPreferences = displayPreferences.copy(
                                    pressureVariationForecast = checked
                                )
                            }
                        )
                    )
                    addContentItem(
                        switchItem(
                            textRes = R.string.TRIGGER_TRACKER_LABEL,
                            checked = settings.triggerTracker,
                            onCheckedChangeListener = { _, checked ->
                                displayPreferences = displayPreferences.copy(
                                    triggerTracker = checked
                                )
                            }
                        )
                    )
                    // Only one of the medication reminders and treatment manager switches is
                    // shown, chosen by remote config. The hidden one keeps its snapshot value and
                    // is written back unchanged on Save.
                    if (RemoteConfig.isMedicationRemindersEnabled()) {
                        addContentItem(
                            switchItem(
                                textRes = R.string.MEDICATION_REMINDERS_LABEL,
                                checked = settings.medicationReminders,
                                onCheckedChangeListener = { _, checked ->
                                    displayPreferences = displayPreferences.copy(
                                        medicationReminders = checked
                                    )
                                }
                            )
                        )
                    } else {
                        addContentItem(
                            switchItem(
                                textRes = R.string.TREATMENT_MANAGER_LABEL,
                                checked = settings.treatmentManager,
                                onCheckedChangeListener = { _, checked ->
                                    displayPreferences = displayPreferences.copy(
                                        treatmentManager = checked
                                    )
                                }
                            )
                        )
                    }
                    addContentItem(
                        switchItem(
                            textRes = R.string.DOCTOR_APPOINTMENT_LABEL,
                            checked = settings.doctorAppointment,
                            onCheckedChangeListener = { _, checked ->
                                displayPreferences = displayPreferences.copy(
                                    doctorAppointment = checked
                                )
                            }
                        )
                    )
                    // The MB_PLUS switch appears only when the user is not subscribed and
                    // subscriptions are supported. Otherwise its stored value passes through Save
                    // unchanged.
                    if (!SubscriptionHandlerProvider.subscriptionHandler
                            .isSubscribed() && RemoteConfig.supportSubscription()
                    ) {
                        addContentItem(
                            switchItem(
                                textRes = R.string.MB_PLUS_LABEL,
                                checked = settings.mbPlus,
                                onCheckedChangeListener = { _, checked ->
                                    displayPreferences = displayPreferences.copy(
                                        mbPlus = checked
                                    )
                                }
                            )
                        )
                    }
                    addContentItem(
                        switchItem(
                            textRes = R.string.JOURNEY_LABEL,
                            checked = settings.journey,
                            onCheckedChangeListener = { _, checked ->
                                displayPreferences = displayPreferences.copy(
                                    journey = checked
                                )
                            }
                        )
                    )
                    // Adds a spacer whose height comes from SPACER_HEIGHT between the switches and
                    // the Save button.
                    addContentItem(
                        customContentItem(
                            viewProvider = { context, dialogController ->
                                val spacer = Space(context)
                                spacer.layoutParams = LinearLayout.LayoutParams(
                                    0, context.resources.getDimensionPixelSize(
                                        R.dimen.SPACER_HEIGHT
                                    )
                                )
                                spacer.setBackgroundColor(0)
                                spacer
                            }
                        )
                    )
                    // Example: journey toggled off and then on again gives a copy equal to
                    // settings, so nothing is written or emitted. Toggling it off once writes all
                    // seven keys, including the unchanged ones, and emits the full map.
                    addButton(
                        primaryButton(
                            textRes = R.string.SAVE,
                            onClickListener = {
                                // Persist and notify only when a switch was changed
                                if (settings != displayPreferences) {
                                    // All seven keys are written in one edit rather than only the
                                    // changed ones. SHOW_MIGRAINE_RISK_CARD is not touched.
                                    instance.edit(true) {
                                        putBoolean(
                                            "SHOW_PRESSURE_FORECAST_CARD",
                                            displayPreferences.pressureVariationForecast
                                        )
                                        putBoolean(
                                            "SHOW_TREATMENT_MANAGER_CARD",
                                            displayPreferences.treatmentManager
                                        )
                                        putBoolean(
                                            "SHOW_MEDICATION_REMINDERS_CARD",
                                            displayPreferences.medicationReminders
                                        )
                                        putBoolean(
                                            "SHOW_DOCTOR_APPOINTMENT_CARD",
                                            displayPreferences.doctorAppointment
                                        )
                                        putBoolean(
                                            "SHOW_PEXTERNAL_PRODUCT_CARDS",
                                            displayPreferences.mbPlus
                                        )
                                        putBoolean(
                                            "SHOW_TRIGGER_TRACKER_CARD",
                                            displayPreferences.triggerTracker
                                        )
                                        putBoolean(
                                            "SHOW_JOURNEY_CARD",
                                            displayPreferences.journey
                                        )
                                    }
                                    // The event carries the whole visibility map from
                                    // getDisplayPreferences, not just the changed flags.
                                    RNEventEmitter.emit(
                                        reactApplicationContext, MODULE_NAME,
                                        "bottomSheetResult", getDisplayPreferences()
                                    )
                                }
                            })
                    )
                }
            }
        }
        /**
         * A finishing activity gets no sheet. An IllegalStateException from showing, such as one
         * thrown after the fragment state is saved, only prints its trace; any other exception
         * goes to the app error log. The type string doubles as the fragment tag.
         */
        if (!activity.isFinishing) {
            try {
                actionSheet.show(fragmentManager, type)
            } catch (ignore: IllegalStateException) {
                ignore.printStackTrace()
            } catch (e: Exception) {
                MainApplication.logError(MODULE_NAME, e)
            }
        }
    }

    /**
     * Menu for the doctor appointment card that can also delete a share request. The delete item
     * appears only when an id is passed.
     */
    @ReactMethod
    fun showBottomSheetForDoctorShareRequest(doctorShareRequestId: String?) {
        val fragmentManager =
            (reactApplicationContext.currentActivity as? FragmentActivity)?.supportFragmentManager
                ?: return
        val activity = reactApplicationContext.currentActivity ?: return

        val actionSheet = ActionSheetFragment.build {
            setHeader(emptyHeader())
            // Hides the doctor appointment card the same way the generic sheet does, then emits
            // {"DOCTOR_APPOINTMENT": false}.
            addContentItem(
                basicContentItem(
                    imageRes = R.drawable.ICON_ACTION,
                    textRes = R.string.HIDE_CARD,
                    onClickListener = { _ ->
                        BottomSheetType.DOCTOR_APPOINTMENT.sharedPreferencesKey?.let {
                            SettingsRepositoryFactory.instance.edit {
                                putBoolean(
                                    it,
                                    false
                                )
                            }
                        }
                        RNEventEmitter.emit(
                            reactApplicationContext, MODULE_NAME, "bottomSheetResult",
                            writableMapOf(DOCTOR_APPOINTMENT to false)
                        )
                    }
                )
            )
            // Deletion first asks for confirmation in a two-button dialog. Only the right button
            // starts it, and the outcome arrives later from deleteDoctorShareRequest.
            if (doctorShareRequestId != null) {
                addContentItem(
                    basicContentItem(
                        imageRes = R.drawable.ICON_REMOVE,
                        textRes = R.string.DELETE_SHARE_REQUEST,
                        onClickListener = { _ ->
                            val dialog = ActionDialogFragment.twoButtonsDialog(
                                text = activity.getString(R.string.DELETE_SHARE_REQUEST_CONFIRMATION),
                                leftButtonText = activity.getString(R.string.NEGATIVE_BUTTON),
                                rightButtonText = activity.getString(R.string.POSITIVE_BUTTON),
                                rightListener = {
                                    deleteDoctorShareRequest(activity, doctorShareRequestId)
                                }
                            )
                            dialog.show(fragmentManager, null)
                        }
                    )
                )
            }
        }
        // Same guard and error handling as showBottomSheet, with DOCTOR_APPOINTMENT as the
        // fragment tag.
        if (!activity.isFinishing) {
            try {
                actionSheet.show(fragmentManager, DOCTOR_APPOINTMENT)
            } catch (ignore: IllegalStateException) {
                ignore.printStackTrace()
            } catch (e: Exception) {
                MainApplication.logError(MODULE_NAME, e)
            }
        }
    }

    /**
     * Runs the delete on IO and returns its Job, which the caller ignores. The context is the
     * activity captured when the sheet was built. Toasts are created and shown on Main, since
     * Android toasts need a looper thread.
     */
    private fun deleteDoctorShareRequest(context: Context, doctorShareRequestId: String): Job =
        launch(Dispatchers.IO) {
            val result = reportSharingRepository.deleteDoctorShareRequest(doctorShareRequestId)
            if (result) {
                // On success the event goes to the DoctorAppointments namespace with no payload,
                // not to this module's name.
                RNEventEmitter.emit(
                    reactApplicationContext,
                    DOCTOR_APPOINTMENTS_MODULE_NAMESPACE,
                    "doctorShareRequestDeleted"
                )
                withContext(Dispatchers.Main) {
                    val successToast =
                        ToastUtils.getToastInstance(context, textId = R.string.SHARE_REQUEST_DELETED, duration = 0)
                    successToast.show()
                }
            } else {
                // A false result only shows the failure toast; no event is sent.
                withContext(Dispatchers.Main) {
                    val errorToast =
                        ToastUtils.getToastInstance(context, textId = R.string.SHARE_REQUEST_DELETE_FAILED, duration = 0)
                    errorToast.show()
                }
            }
        }




    /**
     * Card-name strings shared by the JavaScript calls, the returned maps and the events.
     * MODULE_NAME and the appointments namespace are public; the card names are private to this
     * class.
     */
    companion object {
        const val MODULE_NAME = "NativeHomeScreenHandler"
        const val DOCTOR_APPOINTMENTS_MODULE_NAMESPACE = "DoctorAppointments"
        private const val DAILY_POLL = "DAILY_POLL"
        private const val PRESSURE_VARIATION_FORECAST = "PRESSURE_VARIATION_FORECAST"
        private const val TREATMENT_MANAGER = "TREATMENT_MANAGER"
        private const val MEDICATION_REMINDERS = "MEDICATION_REMINDERS"
        private const val DOCTOR_APPOINTMENT = "DOCTOR_APPOINTMENT"
        private const val MB_PLUS = "MB_PLUS"
        private const val MIGRAINE_RISK = "MIGRAINE_RISK"
        private const val TRIGGER_TRACKER = "TRIGGER_TRACKER"
        private const val JOURNEY = "JOURNEY"
    }
}
