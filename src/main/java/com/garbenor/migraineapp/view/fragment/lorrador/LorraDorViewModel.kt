/*
 * Builds the list of migraine report tiles shown by a LorraDorAdapter for a chosen date range and
 * attack-type filter. At construction it registers a local sync receiver and launches
 * initializeData, which loads the attack-type filters and patient profile and fills reportsByType
 * with loading placeholders. loadData then fetches the migraines for the period and filter and
 * replaces each placeholder with computed data, resubmitting the adapter list after each one so
 * tiles fill in one by one. Adapter taps arrive through onAction and leave as events on
 * eventLiveData, while the fragment changes range or filter through onFilterAction, which reloads.
 * reportsByType is shared across coroutines and guarded by its own monitor.
 */
package com.garbenor.migraineapp.view.fragment.lorrador

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import broadcast.BroadcastManagers
import com.garbenor.migraineapp.util.ConsumableEvent
import com.garbenor.migraineapp.util.CreationDateUtils
import com.garbenor.migraineapp.util.RemoteConfig
import com.garbenor.migraineapp.util.extensions.fromMillisToCalendar
import com.garbenor.migraineapp.util.extensions.postEvent
import com.garbenor.migraineapp.util.extensions.toEndOfDay
import com.garbenor.migraineapp.util.extensions.toStartOfDay
import com.garbenor.migraineapp.util.lorrador.LorraDorDataFactory
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapter
import com.garbenor.migraineapp.view.adapter.lorrador.LorraDorAdapterItem
import com.garbenor.migraineapp.view.model.AllAttackTypeFilter
import com.garbenor.migraineapp.view.model.AttackTypeFilter
import com.garbenor.migraineapp.view.model.AttackTypeFilterItem
import com.garbenor.migraineapp.view.model.DatePeriodPickerDialogSelectedDateRange
import com.garbenor.migraineapp.view.model.lorrador.LorraDor
import com.garbenor.migraineapp.view.model.lorrador.LorraDorData
import com.garbenor.migraineapp.view.model.lorrador.LorraDorTimeAndFilter
import com.garbenor.migraineapp.view.model.lorrador.LorraDorType
import com.garbenor.service.migraine.MigraineService
import com.garbenor.service.migraine.MigraineServiceFactory
import lorrador.action.LorraDorAction
import com.garbenor.migraineapp.view.fragment.lorrador.LorraDorAction as LorraDorFilterAction
import lorrador.action.LorraDorActionListener
import resources.R
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import services.migraine.Patient

class LorraDorViewModel(app: Application) : AndroidViewModel(app), LorraDorActionListener {
    /**
     * Resolved on first access, which happens inside the IO coroutines launched during
     * construction.
     */
    private val migraineServiceLazy = lazy { MigraineServiceFactory.migraineService }

    private val migraineService: MigraineService
        get() = migraineServiceLazy.value

    private val lorraDorLoaderLazy = lazy { LorraDorDataFactory(migraineService) }

    private val lorraDorLoader: LorraDorDataFactory
        get() = lorraDorLoaderLazy.value

    /**
     * The view model is the adapter's listener, so tile taps come back through onAction.
     */
    val adapter = LorraDorAdapter().apply {
        setListener(this@LorraDorViewModel)
    }

    private val _eventLiveData = MutableLiveData<ConsumableEvent<LorraDorEvent>>()

    val eventLiveData: LiveData<ConsumableEvent<LorraDorEvent>>
        get() = _eventLiveData

    /**
     * startMillis and endMillis are given values in init to match this 90-day default.
     */
    private var selectedDateRange = DatePeriodPickerDialogSelectedDateRange.DATE_LAST_90_DAYS
    private var startMillis: Long
    private var endMillis: Long
    private var oldestCreationDate: Date? = null
    private var selectedFilterIndex = 0

    private var loadJob: Job? = null

    private val attackTypeFilterItems = arrayListOf<AttackTypeFilterItem>()
    /**
     * Only an out-of-range index is caught, for example while the filter list is still empty; the
     * index is then reset to 0 and an all-types filter is returned.
     */
    private val selectedAttackTypeFilter: AttackTypeFilter
        get() = try {
            attackTypeFilterItems[selectedFilterIndex].attackTypeFilter!!
        } catch (e: IndexOutOfBoundsException) {
            selectedFilterIndex = 0
            AllAttackTypeFilter()
        }

    /**
     * Insertion order follows LorraDorType.entries, so tiles keep enum order when values are
     * mapped to adapter items.
     */
    private val reportsByType = linkedMapOf<LorraDorType, LorraDor<*>>()
    /**
     * Snapshot of the keys, so loadData can iterate without holding the map's lock.
     */
    private var reportTypes = listOf<LorraDorType>()

    /**
     * Counts read by updateReportList to decide whether the time selection tile is shown.
     */
    private var migraineCount: Long = 0L
    private var sleepCount: Long = 0L

    private var syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            if (context == null || intent == null) {
                return
            }

            // A sync broadcast rebuilds the filters and report map and then recomputes every
            // report.
            initializeData(true)
        }
    }

    init {
        val calendar = Calendar.getInstance().apply {
            // Today plus the 89 days before it gives 90 days; the start keeps the current time of
            // day rather than midnight.
            add(Calendar.DATE, -89)
        }
        startMillis = calendar.timeInMillis
        endMillis = System.currentTimeMillis()

        // Registered as not exported, so only broadcasts from inside the app reach it.
        BroadcastManagers.getLocalBroadcastManager().registerReceiver(
            app.applicationContext,
            syncReceiver,
            IntentFilter("com.garbenor.migraineapp.refresh.sync"),
            Context.RECEIVER_NOT_EXPORTED
        )

        // No reload here, so the reports stay as loading placeholders until loadData runs.
        initializeData()
    }

    /**
     * MENSTRUATION is kept only when the patient is non-null and both female and hasMenstruation
     * are true; every other type always gets a loading report.
     */
    private fun initializeReportMap(patient: Patient?): Unit = synchronized(reportsByType) {
        reportsByType.clear()

        reportsByType.putAll(
            LorraDorType.entries
                .filter {
                    it != LorraDorType.MENSTRUATION || (patient?.female == true && patient.hasMenstruation == true)
                }
                .associateWith {
                    it.createLoadingReport()
                }
        )
        reportTypes = reportsByType.keys.toList()
    }

    private fun initializeData(reloadAfterInitialization: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            attackTypeFilterItems.clear()
            attackTypeFilterItems.addAll(
                migraineService.findAttackTypeFilters().map {
                    AttackTypeFilterItem(it, false)
                }
            )
            selectedFilterIndex = 0
            // Marks the first filter as selected, which needs the service to return at least one
            // filter.
            attackTypeFilterItems[selectedFilterIndex].isSelected = true

            val patient = migraineService.getUserProfile()
            // updateInitialData launches its own coroutine, so the counts and oldest date are not
            // awaited before the report map is built.
            updateInitialData(patient)

            initializeReportMap(patient)

            if (reloadAfterInitialization) {
                loadData()
            }
        }
    }

    /**
     * With reload set, a call made while a load is running is ignored; otherwise the running load
     * is cancelled and replaced.
     */
    fun loadData(reload: Boolean = false) {
        if (reload && loadJob != null) {
            return
        }

        loadJob?.cancel()

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            val patient = migraineService.getUserProfile()

            initializeReportMap(patient)
            // Publishes the loading placeholders before any data is computed.
            updateReportList()

            val migraines = migraineService.findMigrainesInPeriodForAttackTypeFilter(
                Date(startMillis),
                Date(endMillis),
                selectedAttackTypeFilter
            )
            migraineCount = migraineService.countAllMigraines().toLong()
            sleepCount = migraineService.countConfirmedSleeps().toLong()

            // Gives a cancellation from a newer loadData call a chance to stop this job before the
            // reports are computed.
            yield()

            // For a patient without the menstruation tile, 13 types are computed here, giving 13
            // list submissions after the placeholder one.
            reportTypes.forEach {
                putReport(
                    reportType = it,
                    data = lorraDorLoader.createReportData(it, migraines!!, startMillis, endMillis, migraineCount, sleepCount)
                )

                yield()

                updateReportList()
            }

            // Reset only when the loop finishes, which lets a later reload request run again.
            loadJob = null

            // Posted once all reports are in, marking the end of the load.
            _eventLiveData.postEvent(LorraDorEvent.NoOp)
        }
    }

    /**
     * Fills in the counts and the oldest creation date, which later bounds the date period picker.
     */
    fun updateInitialData(patient: Patient? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            migraineCount = migraineService.countAllMigraines().toLong()
            sleepCount = migraineService.countConfirmedSleeps().toLong()

            oldestCreationDate = Date(CreationDateUtils.getOldestCreationDate(patient))
        }
    }

    private fun putReport(reportType: LorraDorType, data: LorraDorData) {
        synchronized(reportsByType) {
            // Replaces the loading placeholder for this type with its computed report.
            reportsByType[reportType] = LorraDor.create(data, reportType)
        }
    }

    /**
     * The list is built under the lock, and the submission on Main works from that built copy.
     */
    private fun updateReportList(): Unit = synchronized(reportsByType) {
        val timeSelectionTileUiItems = mutableListOf<LorraDorAdapterItem>().apply {
            // Needs at least one migraine or at least three confirmed sleeps; for example 0
            // migraines and 2 sleeps hide the time tile.
            if (migraineCount >= 1L || sleepCount >= 3L) {
                add(
                    LorraDorAdapterItem.TimeSelectionItem(
                        LorraDorTimeAndFilter(startMillis, endMillis, selectedDateRange, selectedAttackTypeFilter)
                    )
                )
            }
        }
        val reportItems = reportsByType.values.map { LorraDorAdapterItem.ReportItem(it) }
        val footerItems = mutableListOf<LorraDorAdapterItem>().apply {
            if (RemoteConfig.supportAdvancedReports()) {
                add(LorraDorAdapterItem.PremiumButtonFooterItem())
            }
        }

        // Order is time selection tile, then reports in map order, then the optional footer.
        val uiItems = timeSelectionTileUiItems + reportItems + footerItems

        viewModelScope.launch(Dispatchers.Main) {
            adapter.submitList(uiItems)
        }
    }

    /**
     * Dismiss opens attack-type selection, Acknowledge opens the date period picker with the
     * current range, Skip requests the advanced report export and Report shows that type's
     * message.
     */
    override fun onAction(action: LorraDorAction) {
        if (action is LorraDorAction.Dismiss) {
            _eventLiveData.postEvent(LorraDorEvent.AttackTypeSelection(attackTypeFilterItems, selectedFilterIndex))
        } else if (action is LorraDorAction.Acknowledge) {
            _eventLiveData.postEvent(
                LorraDorEvent.DatePeriodSelection(
                    fromCalendar = startMillis.fromMillisToCalendar(),
                    toCalendar = endMillis.fromMillisToCalendar(),
                    date = oldestCreationDate,
                    selectedDateRange = selectedDateRange
                )
            )
        } else if (action is LorraDorAction.Skip) {
            viewModelScope.launch(Dispatchers.IO) {
            }
            _eventLiveData.postEvent(LorraDorEvent.ExportAdvancedReports)
        } else if (action is LorraDorAction.Report) {
            // SUMMARY has no message, so tapping it posts no event.
            val messageResId = when (action.reportType) {
                LorraDorType.SUMMARY -> null
                LorraDorType.START_TIME -> R.string.report_start_time_message
                LorraDorType.PAIN_INTENSITY -> R.string.report_pain_intensity_message
                LorraDorType.SLEEP -> R.string.report_sleep_message
                LorraDorType.LOCATION -> R.string.report_location_message
                LorraDorType.AURA -> R.string.report_aura_message
                LorraDorType.TRIGGERS -> R.string.report_triggers_message
                LorraDorType.LIKELY_TRIGGERS -> R.string.report_likely_triggers_message
                LorraDorType.UNLIKELY_TRIGGERS -> R.string.report_unlikely_triggers_message
                LorraDorType.SYMPTOMS -> R.string.report_symptoms_message
                LorraDorType.RELIEF_SCALE -> R.string.report_relief_scale_message
                LorraDorType.FREQUENT_START_POSITIONS -> R.string.report_frequent_start_positions_message
                LorraDorType.MEDICATION_DOSAGE -> R.string.report_medication_dosage_message
                LorraDorType.MENSTRUATION -> R.string.report_menstruation_message
            }
            messageResId?.let {
                _eventLiveData.postEvent(LorraDorEvent.ShowMessage(it))
            }
        }
    }

    fun onFilterAction(action: LorraDorFilterAction) {
        when (action) {
            is LorraDorFilterAction.DateRangeSelected -> {
                // Widens the picked calendars to whole days before the reload.
                startMillis = action.fromCalendar.toStartOfDay().timeInMillis
                endMillis = action.toCalendar.toEndOfDay().timeInMillis
                selectedDateRange = action.selectedDateRange
                loadData()
            }
            is LorraDorFilterAction.AttackTypeSelected -> {
                // Both indices must be within the filter list; if either is out of range, the
                // action is ignored and nothing reloads.
                if (action.selectedIndex in 0 until attackTypeFilterItems.size && action.itemIndex in 0 until attackTypeFilterItems.size) {
                    // Clears the previous selection before marking the new item, so one item stays
                    // selected.
                    attackTypeFilterItems[action.selectedIndex].isSelected = false
                    attackTypeFilterItems[action.itemIndex].isSelected = true
                    selectedFilterIndex = action.itemIndex
                    loadData()
                }
            }
        }
    }

    override fun onCleared() {
        // Removes the receiver registered in init, using the same application context.
        BroadcastManagers.getLocalBroadcastManager()
            .unregisterReceiver(getApplication<Application>().applicationContext, syncReceiver)

        super.onCleared()
    }
}
