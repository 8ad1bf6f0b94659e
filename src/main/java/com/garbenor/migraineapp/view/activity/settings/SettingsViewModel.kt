/*
 * Drives a settings screen. It builds sections of rows with SettingsBuilder, flattens them into
 * the ItemAdapter, and sends taps that need the screen out as one-shot SettingsAction events
 * through LiveData. On construction it pushes stored notification preferences to Braze and
 * Sendbird, loads the patient and sleep habit on IO, listens for Health Connect sync completions
 * and fetches Oura status; each of these starts its own coroutine, so they finish in no fixed
 * order. Edits come back through handleAction or row callbacks, which write the setting store or a
 * remote service and then call rebuildSettingsList. That call re-runs the whole builder on Main
 * against the shared patient, sleepHabit and customAttributes fields, which IO coroutines
 * overwrite.
 */
package com.garbenor.migraineapp.view.activity.settings

import app.settings.holder.ItemAdapter
import analytics.Analytics
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.braze.Braze
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.R
import com.garbenor.migraineapp.controller.MainApplication
import com.garbenor.migraineapp.notifications.NotifierFactoryProvider
import com.garbenor.migraineapp.notifications.OnGoingAttackNotificationState
import com.garbenor.migraineapp.notifications.TriggerReminderHelper
import com.garbenor.migraineapp.util.ConsumableEvent
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.extensions.postEvent
import com.garbenor.migraineapp.util.extensions.showToast
import com.garbenor.migraineapp.util.settings.SettingsHealthAppIntegrationStatus
import com.garbenor.migraineapp.view.braze.BrazeRepository
import com.garbenor.service.healthconnect.AsyncHealthConnectDataUpdater
import com.garbenor.service.healthconnect.HealthConnectAvailability
import com.garbenor.service.healthconnect.HealthConnectManager
import com.garbenor.service.healthconnect.HealthConnectPrefs
import com.garbenor.service.healthlogs.HealthLogSettings
import com.garbenor.service.migraine.MigraineServiceFactory
import com.garbenor.service.migraine.impl.settings.SettingsRepositoryFactory
import com.garbenor.service.oura.OuraRepository
import com.garbenor.service.sendbird.SendBirdServiceFactory
import com.garbenor.service.sendbird.SendBirdTaskListener
import com.garbenor.service.sleep.SleepDetectionSensorsService
import com.garbenor.service.sleep.SleepTrackingManager
import com.sendbird.android.ConnectionState
import com.sendbird.android.SendbirdChat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.Logger
import services.common.MeasurementSystem
import services.migraine.Patient
import services.sleep.SleepHabit
import app.settings.items.SettingsBuilder
import app.settings.items.SettingsValue
import java.util.Calendar
import java.util.concurrent.CancellationException

/**
 * Holds the screen state for the ViewModel's lifetime. The context is used for string resources,
 * analytics, Braze, Health Connect availability checks and toasts.
 */
class SettingsViewModel(
    internal val context: Context,
    private val brazeRepository: BrazeRepository,
    private val healthConnectManager: HealthConnectManager,
    private val healthConnectStorage: HealthConnectPrefs,
    private val asyncHealthConnectDataUpdater: AsyncHealthConnectDataUpdater,
    private val healthLogSettings: HealthLogSettings,
    private val ouraRepository: OuraRepository,
) : ViewModel() {

    private var brazeUserId: String? = null

    /**
     * Holds the Boolean-typed Braze custom attributes keyed by attribute name. It is the source of
     * the notification toggles' defaultValue; while it is empty, every such toggle falls back to
     * true. getBrazeCustomAttributes replaces the whole map, and getSendBirdNotificationState
     * overwrites the chat key.
     */
    private var customAttributes = mutableMapOf<String, Boolean>()

    /**
     * Stays null until loadData finishes. Until then the builder shows fallbacks: alerts off and
     * threshold 0.
     */
    private var patient: Patient? = null

    /**
     * Is edited in place by the sleep rows and handleAction, then sent by updateSleepHabit. While
     * it is null, those edits are no-ops and the rows show empty times with detection on.
     */
    private var sleepHabit: SleepHabit? = null

    private val settings by lazy { SettingsRepositoryFactory.instance }

    private val migraineService by lazy { MigraineServiceFactory.migraineService }

    /**
     * Stable IDs require every flattened item to report a distinct, consistent id, so RecyclerView
     * can keep row identity across rebuilds.
     */
    private val settingsAdapter = ItemAdapter().apply {
        setHasStableIds(true)
    }

    val adapter: ItemAdapter
        get() = settingsAdapter

    /**
     * Wraps each action in ConsumableEvent so an observer can handle it once. It is posted from
     * both Main callbacks and IO coroutines.
     */
    private val _eventLiveData = MutableLiveData<ConsumableEvent<SettingsAction>>()

    /**
     * Is true only while a safeLaunch started with loading = true is running. It is reset in that
     * launch's finally block.
     */
    internal val loadingState = MutableStateFlow(false)
    val loadingStateFlow: StateFlow<Boolean>
        get() = loadingState.asStateFlow()

    val liveEvents: LiveData<ConsumableEvent<SettingsAction>>
        get() = _eventLiveData

    /**
     * Each of these calls launches its own coroutine. The list may therefore be built several
     * times: after the profile loads, after the Oura fetch and after any Health Connect sync. The
     * early builds can see a null patient or sleepHabit.
     */
    init {
        initSettings()
        loadData()
        setupAsyncHealthConnectDataUpdater()
        fetchOuraStatus()
    }

    /**
     * Applies a change chosen on the screen. Every branch ends in a rebuild or an IO job that
     * rebuilds.
     */
    fun handleAction(action: SettingsChange) {
        when (action) {
            is SettingsChange.SelectMeasurementUnit -> rebuildSettingsList()

            is SettingsChange.SelectNotificationState -> {
                // The stored text must be an OnGoingAttackNotificationState constant name. Both
                // the coroutine below and the builder parse it with valueOf, which throws
                // IllegalArgumentException on any other text.
                settings.edit(true) {
                    putString("ONGOING_NOTIFICATION_STATE", action.selectedNotificationState)
                }
                // Runs only while migraineService reports an ongoing migraine. Otherwise the new
                // state is simply stored and the list rebuilt.
                viewModelScope.launch(Dispatchers.IO) {
                    migraineService.lastOngoingMigraine?.let { migraine ->
                        val application = MainApplication.appContext()
                        val notifier = NotifierFactoryProvider.getFactory().getOngoingMigraineNotifier()
                        notifier.handleReminderFired(application)
                        notifier.showOngoingNotification(application, migraine.clientId)
                        // Reached after the notification has been shown. For NO it is left as
                        // shown; for PERIODICALLY and PERSISTENTLY it is dismissed again by
                        // migraine clientId.
                        when (OnGoingAttackNotificationState.valueOf(action.selectedNotificationState)) {
                            OnGoingAttackNotificationState.NO -> Unit
                            OnGoingAttackNotificationState.PERIODICALLY,
                            OnGoingAttackNotificationState.PERSISTENTLY -> {
                                val notifier = NotifierFactoryProvider.getFactory().getOngoingMigraineNotifier()
                                notifier.dismissOngoingNotification(migraine.clientId)
                            }
                        }
                    }
                }
                // Runs at once on the caller's side, without waiting for the notification work on
                // IO.
                rebuildSettingsList()
            }

            is SettingsChange.SetUpdatedTime -> {
                // Stores the 24-hour hour and the minute separately. For example, a picked 18:30
                // stores 18 and 30, and reminderCalendar reads them back as 18:30 on its next
                // access.
                settings.edit(true) {
                    putInt(
                        "trigger.reminder.hour_pref",
                        action.updatedTime.get(Calendar.HOUR_OF_DAY)
                    )
                    putInt(
                        "trigger.reminder.minute_pref",
                        action.updatedTime.get(Calendar.MINUTE)
                    )
                }
                // Scheduling happens after the time is written.
                TriggerReminderHelper.scheduleDailyTriggerReminder()
                rebuildSettingsList()
            }

            is SettingsChange.SetUpdatedReminderTime -> {
                // This branch sets the awake time. The rebuild shows the local edit first;
                // updateSleepHabit then persists it and reloads if the server rejects it.
                sleepHabit?.awakeHour = action.updatedTime.get(Calendar.HOUR_OF_DAY)
                sleepHabit?.awakeMinute = action.updatedTime.get(Calendar.MINUTE)
                rebuildSettingsList()

                updateSleepHabit()
            }

            is SettingsChange.SetUpdatedSnoozeTime -> {
                // This branch sets the sleep time, with the same order as above: local edit,
                // rebuild, then persist.
                sleepHabit?.sleepHour = action.updatedTime.get(Calendar.HOUR_OF_DAY)
                sleepHabit?.sleepMinute = action.updatedTime.get(Calendar.MINUTE)
                rebuildSettingsList()

                updateSleepHabit()
            }

            SettingsChange.Save -> {
                // Clearing the connected flag makes the next build show Health Connect as
                // NEVER_CONNECTED, whatever permissions are still granted.
                healthConnectStorage.setConnected(false)
                rebuildSettingsList()
            }

            // Cancel maps to an Oura disconnect, not to dismissing anything.
            SettingsChange.Cancel -> disconnectOura()
        }
    }

    private fun getLocalizedString(stringResId: Int): String = context.getString(stringResId)
    // Helper function to format strings with placeholders
    private fun getFormattedString(resId: Int, vararg args: Any): String {
        return context.getString(resId, *args)
    }

    /**
     * Suspends on the Health Connect permission queries. The permissions are read once per build
     * and shared by the status choice below.
     */
    private suspend fun buildSettingsList(): SettingsBuilder {
        val grantedPermissions = healthConnectManager.getGrantedPermissions()
        val hasAllPermissions = healthConnectManager.hasAllPermissions()
        // The Health Connect row appears only when the remote flag is on and the platform is not
        // NOT_SUPPORTED. The whole health apps section is skipped only when both this and Oura are
        // off.
        val healthConnectSupported = RemoteConfig.isHealthConnectEnabled() &&
            HealthConnectManager.getAvailability(context) != HealthConnectAvailability.NOT_SUPPORTED
        val ouraEnabled = RemoteConfig.isOuraEnabled()

        return SettingsBuilder.build {
            // Health Apps Section
            if (healthConnectSupported || ouraEnabled) {
                section(getLocalizedString(R.string.settings_title_health_apps)) {
                    if (healthConnectSupported) {
                        // The status checks run in order: the stored connected flag first, then
                        // full permissions, then none granted. For example, if the flag is set and
                        // 2 of the required permissions are granted, the status is
                        // PARTIALLY_CONNECTED; if the flag is set and none are granted, it is
                        // NOT_CONNECTED.
                        addHealthAppItem(
                            R.drawable.healthconnect_icon,
                            R.string.settings_title_health_hub,
                            if (!healthConnectStorage.isConnected()) {
                                SettingsHealthAppIntegrationStatus.NEVER_CONNECTED
                            } else if (hasAllPermissions) {
                                SettingsHealthAppIntegrationStatus.CONNECTED
                            } else if (grantedPermissions.isEmpty()) {
                                SettingsHealthAppIntegrationStatus.NOT_CONNECTED
                            } else {
                                SettingsHealthAppIntegrationStatus.PARTIALLY_CONNECTED
                            },
                            healthConnectStorage.getLastSyncDate(),
                            onManageSyncClick = {
                                Analytics.sendEventToAnalytics(context, "settings-click-health-hub-manage")
                                _eventLiveData.postEvent(SettingsAction.Dismiss)
                            },
                            onRefreshClick = {
                                Analytics.sendEventToAnalytics(context, "settings-click-health-hub-refresh")
                                asyncHealthConnectDataUpdater.syncData()
                            },
                            onActionClick = {
                                Analytics.sendEventToAnalytics(context, "settings-click-health-hub")
                                when (HealthConnectManager.getAvailability(context)) {
                                    // Availability is re-read at click time rather than taken from
                                    // build time, so a change since the last rebuild picks a
                                    // different action.
                                    HealthConnectAvailability.INSTALLED -> {
                                        _eventLiveData.postEvent(SettingsAction.Confirm)
                                    }

                                    HealthConnectAvailability.NOT_INSTALLED -> {
                                        _eventLiveData.postEvent(SettingsAction.Reset)
                                    }

                                    HealthConnectAvailability.NOT_SUPPORTED -> {
                                        showToast(context, R.string.health_connect_not_supported)
                                    }
                                }
                            },
                            onIconClick = {
                                _eventLiveData.postEvent(SettingsAction.Refresh)
                            }
                        )
                    }

                    if (ouraEnabled) {
                        // A disconnected account is NEVER_CONNECTED regardless of scopes. A
                        // connected one is CONNECTED only when allScopesGranted holds.
                        val status = if (ouraRepository.isConnected()) {
                            if (ouraRepository.allScopesGranted()) {
                                SettingsHealthAppIntegrationStatus.CONNECTED
                            } else {
                                SettingsHealthAppIntegrationStatus.PARTIALLY_CONNECTED
                            }
                        } else {
                            SettingsHealthAppIntegrationStatus.NEVER_CONNECTED
                        }
                        addHealthAppItem(
                            R.drawable.oura_icon,
                            R.string.oura_section_title,
                            status,
                            null,
                            shouldShowLastSyncedDate = false,
                            onManageSyncClick = {
                                Analytics.sendEventToAnalytics(context, "settings-click-oura-manage")
                                manageOuraSync()
                            },
                            onDisconnectClick = {
                                Analytics.sendEventToAnalytics(context, "settings-click-oura-disconnect")
                                _eventLiveData.postEvent(SettingsAction.Close)
                            },
                            onActionClick = {
                                Analytics.sendEventToAnalytics(context, "settings-click-oura")
                                connectOura()
                            }
                        )
                    }

                    // Is added whenever the health apps section is shown, even when Oura is off
                    // and only Health Connect is listed.
                    addClickableText(
                        getLocalizedString(R.string.oura_import_expire),
                        getLocalizedString(R.string.oura_import_expire_metrics),
                    ) {
                        _eventLiveData.postEvent(SettingsAction.Retry())
                    }
                }
            }

            // Symptom Relief Section
            section(getLocalizedString(R.string.settings_title_symptom_relief)) {
                // The row shows the count of non-hidden wizard steps for the current patient, as
                // text. For example, 5 steps with 2 hidden show "3".
                val wizardSetting =
                    RemoteConfig.getPatientWizardSteps(patient).count { !it.isHidden }
                addItem(
                    getLocalizedString(R.string.settings_item_symptom_relief),
                    wizardSetting.toString(),
                    SettingsValue.ExternalScreenValue {
                        _eventLiveData.postEvent(SettingsAction.Back)
                    },
                    true,
                    true
                )

                // A missing key or a null result falls back to METRIC. A stored name that is not a
                // MeasurementSystem constant makes valueOf throw inside the build.
                val measurement =
                    MeasurementSystem.valueOf(
                        settings.getString(
                            "UNIT_OF_MEASUREMENT",
                            MeasurementSystem.METRIC.toString(),
                        )
                            ?: MeasurementSystem.METRIC.toString()
                    )

                // Any system other than METRIC is labelled imperial.
                addItem(getLocalizedString(R.string.settings_unit_of_measurement), null,
                    SettingsValue.StringValue(
                        when (measurement) {
                            MeasurementSystem.METRIC -> getLocalizedString(R.string.settings_unit_metric)
                            else -> getLocalizedString(R.string.settings_unit_imperial)
                        }
                    ) {
                        _eventLiveData.postEvent(SettingsAction.SetMetrics(measurement))
                    },
                    true,
                    true
                )

                // Defaults to PERIODICALLY when nothing is stored. The tap posts the parsed state
                // so the picker opens on it.
                val notification =
                    OnGoingAttackNotificationState.valueOf(
                        settings.getString(
                            "ONGOING_NOTIFICATION_STATE",
                            OnGoingAttackNotificationState.PERIODICALLY.toString()
                        ) ?: OnGoingAttackNotificationState.PERIODICALLY.toString()
                    )

                addItem(getLocalizedString(R.string.settings_reminder_ongoing_migraine), null,
                    SettingsValue.StringValue(
                        when (notification) {
                            // Any state other than NO and PERSISTENTLY, which in practice means
                            // PERIODICALLY, gets the periodically label.
                            OnGoingAttackNotificationState.NO -> context.getString(R.string.notification_state_name_no)
                            OnGoingAttackNotificationState.PERSISTENTLY -> context.getString(R.string.notification_state_name_persistently)
                            else -> context.getString(R.string.notification_state_name_periodically)
                        },
                    ) {
                        _eventLiveData.postEvent(
                            SettingsAction.SetOnGoingAttackNotificationState(notification)
                        )
                    },
                    true,
                    true
                )

                // Writes healthLogSettings before rebuilding, so the rebuilt row reads the new
                // value rather than the old one.
                addItem(getLocalizedString(R.string.settings_detailed_symptom_relief), null,
                    SettingsValue.BooleanValue(healthLogSettings.showBottomSheet) { isChecked ->
                        val event = if (isChecked) {
                            "settings-enable-symptom-relief-details"
                        } else {
                            "settings-disable-symptom-relief-details"
                        }
                        trackSettingChange(event)
                        healthLogSettings.showBottomSheet = isChecked
                        rebuildSettingsList()
                    })
            }

            // Sleep Section
            section(getLocalizedString(R.string.settings_title_sleep)) {
                // Automatic Sleep Detection
                addItem(
                    getLocalizedString(R.string.settings_automatic_sleep_detection),
                    getLocalizedString(R.string.settings_sync_time_apple_watch),
                    SettingsValue.BooleanValue(
                        sleepHabit?.isAutomaticSleepDetection ?: true
                    ) { isChecked ->
                        sleepHabit?.isAutomaticSleepDetection = isChecked
                        // The local sleepHabit is changed before the rebuild so the switch keeps
                        // its new position. With a null habit, nothing changes and the switch
                        // shows true again.
                        val event = if (isChecked) {
                            "settings-screen-enable-sleep-detection"
                        } else {
                            "settings-screen-disable-sleep-detection"
                        }
                        trackSettingChange(event)
                        rebuildSettingsList()
                        updateSleepHabit()
                    }
                )

                // Device Selection
                val externalScreen = DeviceInfo.getDeviceInfoFetcher(context).deviceId
                addItem(
                    getLocalizedString(R.string.settings_select_external_device_title),
                    getLocalizedString(R.string.settings_select_external_device_subtitle),
                    SettingsValue.BooleanValue(externalScreen == sleepHabit?.deviceId) { isChecked ->
                        if (isChecked) {
                            sleepHabit?.deviceId = externalScreen
                        } else {
                            sleepHabit?.deviceId = ""
                        }
                        rebuildSettingsList()
                        updateSleepHabit()
                    }
                )

                // The final boolean is the automatic-detection flag, which is true while
                // sleepHabit is null. The time text is empty until the habit loads.
                addItem(
                    getLocalizedString(R.string.settings_item_sleep),
                    null,
                    SettingsValue.StringValue(
                        if (sleepHabit == null) "" else formatSleepTime(sleepHabit!!)
                    ) {
                        // Seeds the picker with the stored sleep time, or with the current time
                        // while the habit is unloaded.
                        _eventLiveData.postEvent(
                            SettingsAction.SetSnoozeTime(
                                sleepHabit?.sleepTimeCalendar ?: Calendar.getInstance()
                            )
                        )
                    },
                    false,
                    sleepHabit?.isAutomaticSleepDetection ?: true
                )
                addItem(
                    getLocalizedString(R.string.settings_item_awake),
                    null,
                    SettingsValue.StringValue(
                        if (sleepHabit == null) "" else formatAwakeTime(sleepHabit!!)
                    ) {
                        // Seeds the picker with the stored awake time, or with the current time
                        // while the habit is unloaded.
                        _eventLiveData.postEvent(
                            SettingsAction.SetReminderTime(
                                sleepHabit?.awakeTimeCalendar ?: Calendar.getInstance()
                            )
                        )
                    },
                    false,
                    sleepHabit?.isAutomaticSleepDetection ?: true
                )

            }

            // Daily Reminders Section
            section(getLocalizedString(R.string.settings_title_reminders)) {
                // Until enabled_pref is stored the check comes from the inverse of never_remind_pref,
                // whose default (never remind) leaves it off, as TriggerReminderHelper arms nothing.
                settings.booleanSettingItem(
                    "trigger.reminder.enabled_pref",
                    getLocalizedString(R.string.trigger_reminder_preference_group_title),
                    null,
                    hasSeparator = false,
                    defaultValue = !settings.getBoolean(
                        "trigger.reminder.never_remind_pref",
                        true
                    )
                ) { isEnabled ->
                    val event = when (isEnabled) {
                        true -> "settings-screen-enable-daily-tracker-reminder"
                        else -> "settings-screen-disable-daily-tracker-reminder"
                    }

                    // Enabling arms the daily schedule. Disabling both removes any reminder
                    // already shown and cancels future ones.
                    if (isEnabled) {
                        TriggerReminderHelper.scheduleDailyTriggerReminder()
                    } else {
                        TriggerReminderHelper.dismissTriggerReminder()
                        TriggerReminderHelper.cancelTriggerReminderSchedule()
                    }

                    trackSettingChange(event)

                    rebuildSettingsList()
                }

                // The time comes from reminderCalendar on each build, defaulting to 21:00. The
                // final argument reads enabled_pref with a default of true, whereas the toggle
                // above takes its default from never_remind_pref.
                addItem(
                    getLocalizedString(R.string.settings_daily_reminders),
                    null,
                    SettingsValue.StringValue(DateTimeUtils.formatTime(reminderCalendar)) {
                        _eventLiveData.postEvent(
                            SettingsAction.SetStoredTime(
                                reminderCalendar
                            )
                        )
                    },
                    false,
                    settings.getBoolean(
                        "trigger.reminder.enabled_pref",
                        true,
                    )
                )
            }

            // Intense Migraine Alerts Section
            section(getLocalizedString(R.string.settings_title_intense_migraine_alerts)) {
                addItem(
                    getLocalizedString(R.string.settings_intense_migraine_attack_notifications),
                    getLocalizedString(R.string.settings_send_notifications),
                    SettingsValue.BooleanValue(patient?.isIntenseMigrainePainAlertEnabled ?: false) { isChecked ->
                        Logger.instance.debug("Intense migraine pain alert enabled: $isChecked")
                        // Edits the loaded patient in place; the rebuild shows it, and then
                        // updatePatient sends it.
                        patient?.setIntenseMigrainePainAlert(isChecked)
                        val event = when (isChecked) {
                            true -> "settings-screen-enable-intense-migraine-notification"
                            else -> "settings-screen-disable-intense-migraine-notification"
                        }
                        trackSettingChange(event)
                        rebuildSettingsList()
                        // Runs after the rebuild. If the update throws, updatePatient's error
                        // handler calls loadData, which restores the server's patient and
                        // rebuilds.
                        updatePatient()
                    }
                )

                // Shows 0 while the patient is unloaded. The value is inserted into the
                // intensity_threshold_format string.
                val intensity = patient?.intenseMigrainePainThresholdLevel ?: 0

                // The row is disabled whenever alerts are off or the patient is not loaded yet.
                addItem(
                    getLocalizedString(R.string.settings_item_intensity_threshold),
                    getFormattedString(R.string.intensity_threshold_format, intensity.toString()),
                    SettingsValue.ExternalScreenValue {
                        _eventLiveData.postEvent(SettingsAction.Empty)
                    },
                    isEnabled = patient?.isIntenseMigrainePainAlertEnabled ?: false,
                )
            }

            // Notifications Section
            section(getLocalizedString(R.string.settings_title_notifications)) {
                // Each toggle below falls back to true when Braze returned no Boolean for its key.
                // A change is tracked, sent to Braze and then stored locally with apply, which
                // writes asynchronously.
                settings.booleanSettingItem(
                    "push_notification_account_and_reports_enabled",
                    getLocalizedString(R.string.settings_item_account_updates_reports),
                    description = null,
                    hasSeparator = false,
                    defaultValue = customAttributes.entries.find { it.key == "push_notification_account_and_reports_enabled" }?.value
                        ?: true,
                ) { isChecked ->
                    trackSettingChange(
                        if (isChecked) "account-alerts-and-reports-notification-enabled" else "account-alerts-and-reports-notification-disabled"
                    )
                    // Runs in its own IO coroutine, so the local write below does not wait for
                    // Braze. A Braze failure is only logged and leaves the local value changed.
                    updateCustomAttributeInBraze(
                        "push_notification_account_and_reports_enabled",
                        isChecked
                    )
                    settings.edit().putBoolean(
                        "push_notification_account_and_reports_enabled",
                        isChecked
                    ).apply()
                }

                settings.booleanSettingItem(
                    "push_notification_community_news_enabled",
                    getLocalizedString(R.string.settings_item_community_news_inbox_messages),
                    description = null,
                    hasSeparator = false,
                    defaultValue = customAttributes.entries.find { it.key == "push_notification_community_news_enabled" }?.value
                        ?: true,
                ) { isChecked ->
                    val event = when (isChecked) {
                        true -> "inbox-messages-notification-enabled"
                        else -> "inbox-messages-notification-disabled"
                    }
                    trackSettingChange(event)
                    updateCustomAttributeInBraze(
                        "push_notification_community_news_enabled",
                        isChecked
                    )
                    settings.edit().putBoolean(
                        "push_notification_community_news_enabled",
                        isChecked,
                    ).apply()
                }

                settings.booleanSettingItem(
                    "push_notification_sponsored_content_enabled",
                    getLocalizedString(R.string.settings_item_sponsored_content_notification),
                    description = null,
                    hasSeparator = false,
                    defaultValue = customAttributes.entries.find { it.key == "push_notification_sponsored_content_enabled" }?.value
                        ?: true,
                ) { isChecked ->
                    val event = if (isChecked) {
                        "sponsored-content-notification-enabled"
                    } else {
                        "sponsored-content-notification-disabled"
                    }
                    trackSettingChange(event)
                    updateCustomAttributeInBraze(
                        "push_notification_sponsored_content_enabled",
                        isChecked
                    )
                    settings.edit()
                        .putBoolean(
                            "push_notification_sponsored_content_enabled",
                            isChecked
                        )
                        .apply()
                }

                settings.booleanSettingItem(
                    "push_notification_new_polls_enabled",
                    getLocalizedString(R.string.settings_item_new_polls_survey_notification),
                    description = null,
                    hasSeparator = false,
                    defaultValue = customAttributes.entries.find { it.key == "push_notification_new_polls_enabled" }?.value
                        ?: true,
                ) { isChecked ->
                    val event = if (isChecked) {
                        "new-polls-notification-enabled"
                    } else {
                        "new-polls-notification-disabled"
                    }
                    trackSettingChange(event)
                    updateCustomAttributeInBraze(
                        "push_notification_new_polls_enabled",
                        isChecked
                    )
                    settings.edit()
                        .putBoolean(
                            "push_notification_new_polls_enabled",
                            isChecked
                        )
                        .apply()
                }

                settings.booleanSettingItem(
                    "push_notification_buddy_alert_enabled",
                    getLocalizedString(R.string.settings_item_buddy_invites_alerts),
                    description = null,
                    hasSeparator = false,
                    defaultValue = customAttributes.entries.find { it.key == "push_notification_buddy_alert_enabled" }?.value
                        ?: true,
                ) { isChecked ->
                    val event = if (isChecked) {
                        "buddy-invites-and-alerts-notification-enabled"
                    } else {
                        "buddy-invites-and-alerts-notification-disabled"
                    }
                    trackSettingChange(event)
                    updateCustomAttributeInBraze(
                        "push_notification_buddy_alert_enabled",
                        isChecked
                    )
                    settings.edit()
                        .putBoolean(
                            "push_notification_buddy_alert_enabled",
                            isChecked
                        )
                        .apply()
                }

                // Unlike the rows above, this toggle stores nothing locally.
                // updateSendbirdNotification only sets the push option on Sendbird, and the local
                // key changes only when getSendBirdNotificationState runs.
                settings.booleanSettingItem(
                    "sendbird_chat_messages_notification",
                    getLocalizedString(R.string.settings_item_chat_messages_notification),
                    description = null,
                    hasSeparator = false,
                    defaultValue = customAttributes.entries.find { it.key == "sendbird_chat_messages_notification" }?.value
                        ?: true,
                ) { isChecked ->
                    val event = if (isChecked) {
                        "chat-messages-notification-enabled"
                    } else {
                        "chat-messages-notification-disabled"
                    }
                    trackSettingChange(event)
                    updateSendbirdNotification(isChecked)
                }
            }

            // Legal Section
            section(getLocalizedString(R.string.settings_title_legal)) {
                // Legal rows post OpenUrl with the URL, a title and an analytics screen name. The
                // screen does the opening.
                addItem(getLocalizedString(R.string.menu_terms_of_use), null,
                    SettingsValue.ExternalScreenValue {
                        _eventLiveData.postEvent(
                            SettingsAction.OpenUrl(
                                getLocalizedString(R.string.url_terms_of_use),
                                getLocalizedString(R.string.menu_terms_of_use),
                                "settings-screen-terms-of-use"
                            )
                        )
                    })

                addItem(getLocalizedString(R.string.menu_privacy_policy), null,
                    SettingsValue.ExternalScreenValue {
                        _eventLiveData.postEvent(
                            SettingsAction.OpenUrl(
                                getLocalizedString(R.string.url_privacy_policy),
                                getLocalizedString(R.string.menu_privacy_policy),
                                "setting-screen-privacy-policy"
                            )
                        )
                    })
            }

            // Adds a plain footer text after the last section.
            addText(getLocalizedString(R.string.settings_footer))
        }
    }

    /**
     * Asks the repository for an authorization URL and hands it to the screen. A null URL makes
     * checkNotNull throw IllegalStateException, which safeLaunch swallows without reporting, so
     * only the loading flag flips back.
     */
    private fun connectOura(): Job {
        return safeLaunch {
            val url = checkNotNull(ouraRepository.activateConnection()) { "Url can't be null" }
            _eventLiveData.postEvent(
                SettingsAction.OpenUrl(
                    url,
                    context.getString(R.string.oura_section_title),
                    "oura_oauth"
                )
            )
        }
    }

    /**
     * Follows the same flow as connectOura, but with the URL from updateConnection, for changing
     * an existing connection.
     */
    private fun manageOuraSync(): Job {
        return safeLaunch {
            val url = checkNotNull(ouraRepository.updateConnection()) { "Url can't be null" }
            _eventLiveData.postEvent(
                SettingsAction.OpenUrl(
                    url,
                    context.getString(R.string.oura_section_title),
                    "oura_oauth"
                )
            )
        }
    }

    /**
     * Analytics and the rebuild run only if deactivateConnection returns normally. A thrown error
     * skips both and leaves the row as it was.
     */
    private fun disconnectOura(): Job {
        return safeLaunch {
            ouraRepository.deactivateConnection()
            Analytics.sendEventToAnalytics(context, "oura-connection-canceled")
            rebuildSettingsList()
        }
    }

    /**
     * Runs without the loading flag and reports errors. When the remote flag is off it returns
     * before fetching, so no rebuild happens from here.
     */
    private fun fetchOuraStatus(): Job {
        return safeLaunch(false, true) {
            if (!RemoteConfig.isOuraEnabled()) return@safeLaunch

            ouraRepository.fetchConnectionStatus()
            rebuildSettingsList()
        }
    }

    /**
     * Both steps start work and return at once. The attribute fetch and the preference push run
     * concurrently, in no guaranteed order.
     */
    private fun initSettings() {
        getBrazeCustomAttributes()
        syncNotificationPreferences()
    }

    /**
     * Replaces customAttributes only when a Braze user id exists and the fetch succeeds.
     * Non-Boolean values are dropped; for example, {"a": true, "b": "x"} keeps only "a" to true. A
     * null result yields an empty map, which sends every toggle to its default. Nothing is rebuilt
     * afterwards, so new defaults appear at the next rebuild.
     */
    private fun getBrazeCustomAttributes() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val currentUser = Braze.getInstance(context).currentUser
                val userId = currentUser?.userId
                if (userId == null) {
                    Logger.instance.error("Braze user ID is null")
                    return@launch
                }
                val attributes = brazeRepository.fetchUserCustomAttributes(userId)
                // Is assigned on an IO thread while the builder reads the map on Main.
                customAttributes =
                    attributes?.filterValues { value -> value is Boolean }?.mapValues { it.value as Boolean }
                        ?.toMutableMap() ?: mutableMapOf()
                customAttributes.forEach { (key, value) ->
                    Logger.instance.debug("Attribute saved: $key -> $value")
                }
            } catch (exception: Exception) {
                Logger.instance.warn(exception, "Failed to fetch custom attributes from Braze")
            }
        }
    }

    /**
     * Loads the profile and sleep habit one after the other on IO, then rebuilds. It is also the
     * recovery path after failed patient or sleep habit updates.
     */
    fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            patient = migraineService.userProfile
            sleepHabit = migraineService.findSleepHabit()
            rebuildSettingsList()
        }
    }

    /**
     * On success, the local patient becomes the entity the service returned. Any exception is
     * logged, and loadData then reloads the stored patient, discarding the local edit.
     */
    private fun updatePatient(): Job {
        return safeLaunch(false, true, { loadData() }) {
            patient = migraineService.updatePatient(patient).entity
        }
    }

    /**
     * Runs the block on IO. Loading is shown by default and errors are silent by default.
     * CancellationException is rethrown so scope cancellation still stops the coroutine; any other
     * Exception is optionally logged and passed to onError. The finally block clears the loading
     * flag even when the block throws.
     */
    private fun safeLaunch(
        loading: Boolean = true,
        reportErrors: Boolean = false,
        onError: (suspend (Exception) -> Unit)? = null,
        block: suspend () -> Unit
    ): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            if (loading) loadingState.value = true
            try {
                block()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                if (reportErrors) MainApplication.logError(this::class.java.simpleName, e)
                onError?.invoke(e)
            } finally {
                if (loading) loadingState.value = false
            }
        }
    }

    /**
     * Each call is its own IO coroutine, so calls for different keys can finish in any order.
     * Failures are logged and not retried.
     */
    private fun updateCustomAttributeInBraze(key: String, value: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Braze.getInstance(context).changeUser(brazeUserId)
                Braze.getInstance(context).currentUser?.setCustomAttribute(key, value)
            } catch (exception: Exception) {
                Logger.instance.warn(exception, "Failed to update custom attribute")
            }
        }
    }

    /**
     * Treats the local store as the source. Each of the five Braze keys is pushed with its stored
     * value, or true if unset, and the chat flag is pushed as a Sendbird push option. At init this
     * runs before the Braze attribute fetch has finished.
     */
    private fun syncNotificationPreferences() {
        listOf(
            "push_notification_account_and_reports_enabled",
            "push_notification_community_news_enabled",
            "push_notification_sponsored_content_enabled",
            "push_notification_new_polls_enabled",
            "push_notification_buddy_alert_enabled",
        ).forEach { key ->
            val value =
                settings.getBoolean(key, true)
            updateCustomAttributeInBraze(key, value)
        }

        val sendbirdValue =
            settings.getBoolean(
                "sendbird_chat_messages_notification",
                true
            )
        updateSendbirdNotification(sendbirdValue)
    }

    /**
     * Public entry for the screen to re-run the Oura status fetch, for example after returning
     * from authorization.
     */
    fun refreshOuraStatus() {
        fetchOuraStatus()
    }

    /**
     * Reads the push option directly when the Sendbird connection is already OPEN. Otherwise it
     * connects first and reads only on success, so a failed connection leaves the local chat flag
     * unchanged.
     */
    fun connectSendBird() {
        if (SendbirdChat.getConnectionState()
            != ConnectionState.OPEN
        ) {
            SendBirdServiceFactory.getSendBirdService()
                .connectUser(
                    object : SendBirdTaskListener {
                        override fun onFailure(ex: Exception) {
                            Logger.instance.tag("Sendbird")
                                .error("error connecting user: ${ex.message}")
                        }

                        override fun onSuccess(result: Any?) {
                            Logger.instance.tag("Sendbird").debug("user connected")
                            getSendBirdNotificationState()
                        }
                    })
        } else {
            getSendBirdNotificationState()
        }
    }

    /**
     * Copies Sendbird's push option into both the local store and customAttributes. ALL maps to
     * true, OFF to false, and any other option also to true. An error leaves both untouched, and
     * no rebuild is triggered here.
     */
    private fun getSendBirdNotificationState() {
        SendbirdChat.getPushTriggerOption { triggerOption, e ->
            if (e != null) {
                Logger.instance.tag("Sendbird").error("error getting push trigger option: ${e.message}")
                return@getPushTriggerOption
            }

            when (triggerOption) {
                SendbirdChat.PushTriggerOption.ALL -> {
                    settings.edit()
                        .putBoolean(
                            "sendbird_chat_messages_notification",
                            true
                        )
                        .apply()
                    customAttributes["sendbird_chat_messages_notification"] =
                        true
                    Logger.instance.tag("Sendbird").debug("notifications enabled")
                }

                SendbirdChat.PushTriggerOption.OFF -> {
                    settings.edit()
                        .putBoolean(
                            "sendbird_chat_messages_notification",
                            false
                        )
                        .apply()
                    customAttributes["sendbird_chat_messages_notification"] =
                        false
                    Logger.instance.tag("Sendbird").debug("notifications disabled")
                }

                else -> {
                    settings.edit()
                        .putBoolean(
                            "sendbird_chat_messages_notification",
                            true
                        )
                        .apply()
                    customAttributes["sendbird_chat_messages_notification"] =
                        true
                    Logger.instance.tag("Sendbird").debug("unknown notification status")
                }
            }
        }
    }

    /**
     * Maps true to ALL and false to OFF on Sendbird. The result is only logged; neither the local
     * store nor customAttributes is touched.
     */
    private fun updateSendbirdNotification(value: Boolean) {
        val triggerOption = if (value) {
            SendbirdChat.PushTriggerOption.ALL
        } else {
            SendbirdChat.PushTriggerOption.OFF
        }

        SendbirdChat.setPushTriggerOption(triggerOption) { e ->
            if (e != null) {
                Logger.instance.tag("Sendbird").error("error updating push notification: ${e.message}")
                return@setPushTriggerOption
            }

            if (triggerOption == SendbirdChat.PushTriggerOption.ALL) {
                Logger.instance.tag("Sendbird").debug("Notifications enabled")
            } else {
                Logger.instance.tag("Sendbird").debug("Notifications disabled")
            }
        }
    }

    /**
     * Puts the habit's hour and minute onto a calendar for today, keeping the current seconds, and
     * formats it. For example, sleepHour 23 and sleepMinute 15 give today at 23:15.
     */
    private fun formatSleepTime(sleepHabit: SleepHabit): String {
        val sleepTimeCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, sleepHabit.sleepHour)
            set(Calendar.MINUTE, sleepHabit.sleepMinute)
        }
        return DateTimeUtils.formatTime(sleepTimeCalendar)
    }

    /**
     * Does the same for the awake hour and minute.
     */
    private fun formatAwakeTime(sleepHabit: SleepHabit): String {
        val awakeTimeCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, sleepHabit.awakeHour)
            set(Calendar.MINUTE, sleepHabit.awakeMinute)
        }
        return DateTimeUtils.formatTime(awakeTimeCalendar)
    }

    /**
     * Builds a new calendar on every access, so callers never share one. With nothing stored, it
     * is today at 21:00.
     */
    private val reminderCalendar: Calendar
        get() {
            val hour =
                settings.getInt("trigger.reminder.hour_pref", 21)
            val minute =
                settings.getInt("trigger.reminder.minute_pref", 0)
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            return calendar
        }

    /**
     * Null events are skipped, so callers can pass an optional name.
     */
    private fun trackSettingChange(event: String?) {
        event?.let { Analytics.sendEventToAnalytics(context, it) }
    }

    /**
     * Sends the locally edited habit to the service. A valid result replaces the local habit, then
     * either starts tracking and broadcasts the habit or stops tracking, following its detection
     * flag. An invalid result shows the validation messages and reloads to drop the edits. A
     * thrown error shows a generic toast but keeps the local edits.
     */
    private fun updateSleepHabit() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                sleepHabit?.let { _sleepHabit ->
                    val updatedSleepHabit = migraineService.updateSleepHabit(_sleepHabit)
                    if (updatedSleepHabit.isValid) {
                        sleepHabit = updatedSleepHabit.entity
                        if (updatedSleepHabit.entity.isAutomaticSleepDetection) {
                            SleepTrackingManager.startSleepTrackingIfNeeded(
                                updatedSleepHabit.entity
                            )
                            SleepDetectionSensorsService.updateSleepHabitBroadcast(
                                context,
                                updatedSleepHabit.entity
                            )
                        } else {
                            SleepTrackingManager.stopSleepTracking()
                        }
                    } else {
                        showToast(context, updatedSleepHabit.allErrorMessages)
                        loadData()
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                MainApplication.logError(this::class.java.simpleName, e)
                showToast(context, R.string.err_msg_generic)
            }
        }
    }

    /**
     * Consumes sync events from the updater's channel for the lifetime of viewModelScope. Only
     * SyncFinished rebuilds, so the Health Connect row shows the new last-sync date; starts and
     * errors are ignored.
     */
    private fun setupAsyncHealthConnectDataUpdater() {
        asyncHealthConnectDataUpdater.getSyncChannel().receiveAsFlow()
            .onEach { event ->
                when (event) {
                    is AsyncHealthConnectDataUpdater.SyncState.SyncError -> {}
                    AsyncHealthConnectDataUpdater.SyncState.SyncFinished -> rebuildSettingsList()
                    AsyncHealthConnectDataUpdater.SyncState.SyncStarted -> {}
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Builds on Main because the builder's click lambdas and the adapter are used there. Each call
     * runs a full build, including the permission queries, and submits the flattened sections as a
     * new list.
     */
    fun rebuildSettingsList() {
        viewModelScope.launch(Dispatchers.Main) {
            val settingsList = buildSettingsList()
            settingsAdapter.submitList(settingsList.flattenItems())
        }
    }
}
