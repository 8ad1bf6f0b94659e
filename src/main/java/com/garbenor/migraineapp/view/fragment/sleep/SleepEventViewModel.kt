/*
 * Backs the sleep screen with a paged event list, a one-week sleep graph and a set of screen
 * flags. The paged list wraps each repository record as a SleepItem and then adds missed-sleep
 * rows, month headers, a top header and an optional trimmed-data footer. The weekly graph is
 * driven by weekStart: the navigation and refresh methods recompute the window, its records and
 * its button states into adapterState. Flags come from the stored sleep habit and preferences, and
 * one-shot errors or confirmations go out through a conflated channel. init() has to run first;
 * until it sets weekStart, week navigation and the graph part of invalidateData do nothing.
 */
package com.garbenor.migraineapp.view.fragment.sleep

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.TerminalSeparatorType
import androidx.paging.cachedIn
import androidx.paging.insertFooterItem
import androidx.paging.insertSeparators
import androidx.paging.map
import broadcast.BroadcastManagers
import com.garbenor.android.common.DeviceInfo
import com.garbenor.migraineapp.util.BaseViewModel
import com.garbenor.migraineapp.util.DateTimeUtils
import com.garbenor.migraineapp.util.DialogUtils
import com.garbenor.migraineapp.util.TrimFlags
import com.garbenor.migraineapp.view.adapter.grouping.events.EventDateFormatter
import com.garbenor.service.sleep.SleepRecordRepository
import com.garbenor.service.sleep.SleepTrackingManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import resources.R
import com.garbenor.service.sleep.SleepRecordWrapper
import services.sleep.SleepHabit
import java.util.Date

class SleepEventViewModel(
    private val context: Context,
    private val sleepRepository: SleepRecordRepository,
    private val preferences: SharedPreferences
) : BaseViewModel() {
    private val uiState = MutableStateFlow(State())
    /**
     * Built once in init and cached in viewModelScope, so later collectors share the already
     * loaded pages instead of restarting the repository flow.
     */
    private val pagingFlow: Flow<PagingData<SleepListItem>>
    private val adapterState = MutableStateFlow(AdapterState())
    /**
     * CONFLATED means send never suspends and an unreceived event is replaced by the newer one, so
     * only the latest error or confirmation survives.
     */
    private val eventChannel = Channel<Event>(Channel.CONFLATED)
    /**
     * Noon-aligned end of the displayed graph week, and null until
     * initializeGraphWithBoundarySleepEvents sets it.
     */
    private var weekStart: Date? = null
    /**
     * Loaded by initSleepHabit; toggleSleepTrackingDevice does nothing while it is null.
     */
    private var sleepHabit: SleepHabit? = null

    init {
        // The three insertSeparators passes must stay in this order: missed-sleep rows come first
        // so the month pass can see MissedSleepItem, and the header pass comes last so HeaderItem
        // lands above the first month header.
        pagingFlow = sleepRepository.getSleepRecordFlow()
            .map { pagingData ->
                val mappedData = pagingData
                    .map { SleepListItem.SleepItem(SleepRecordWrapper(listOf(it))) }
                    .insertSeparators<SleepListItem.SleepItem, SleepListItem> { before, after ->
                        when {
                            // No missed row is added at either end of the list, so the first item
                            // seen by the next pass is always a SleepItem.
                            after == null -> null
                            // When both neighbours exist and are more than a day apart, the missed
                            // row is dated at noon of the day before before's start, e.g. before
                            // starting on the 10th gives a row on the 9th.
                            before == null -> null
                            // Missed-sleep item between two consecutive sleep items
                            DateTimeUtils.isMoreThanOneDayApart(
                                before.sleepGroup.startTime,
                                after.sleepGroup.endTime
                            ) -> SleepListItem.MissedSleepItem(
                                DateTimeUtils.getNoonOfDate(
                                    DateTimeUtils.addDays(before.sleepGroup.startTime, -1)
                                )
                            )
                            else -> null
                        }
                    }
                    .insertSeparators { before: SleepListItem?, after: SleepListItem? ->
                        val dateSection = when {
                            // Handle month group for first item
                            before == null && after is SleepListItem.SleepItem -> {
                                // Only the first item gets a header unconditionally; every later
                                // header appears only where monthSeparator finds a month change.
                                SleepListItem.GroupHeaderItem(
                                    EventDateFormatter.getMonthGroupForDate(
                                        after.sleepGroup.startTime
                                    )
                                )
                            }
                            // Month change between two sleep items
                            before is SleepListItem.SleepItem && after is SleepListItem.SleepItem -> monthSeparator(
                                before.sleepGroup.startTime,
                                after.sleepGroup.startTime
                            )
                            // Month change before a missed item
                            before is SleepListItem.SleepItem && after is SleepListItem.MissedSleepItem -> monthSeparator(
                                before.sleepGroup.startTime,
                                after.date
                            )
                            // Month change after a missed item
                            before is SleepListItem.MissedSleepItem && after is SleepListItem.SleepItem -> monthSeparator(
                                before.date,
                                after.sleepGroup.startTime
                            )
                            else -> null
                        }
                        // Null inserts nothing, and two MissedSleepItems are never adjacent
                        // because the first pass only inserts between SleepItems.
                        dateSection
                    }
                    .insertSeparators { before: SleepListItem?, after: SleepListItem? ->
                        when {
                            // Exactly one HeaderItem goes before the first item, and an empty list
                            // gets none.
                            before == null && after != null -> SleepListItem.HeaderItem
                            else -> null
                        }
                    }
                // SOURCE_COMPLETE delays the footer until the source reports no more data, so it
                // appears after the last page only.
                if (TrimFlags.isSleepEventTrimmed) {
                    mappedData.insertFooterItem(TerminalSeparatorType.SOURCE_COMPLETE, SleepListItem.TrimmedDataItem)
                } else {
                    mappedData
                }
            }
            .flowOn(Dispatchers.IO)
            .cachedIn(viewModelScope)
    }

    /**
     * Returns a header for date2's month when the two dates fall in different month groups, e.g.
     * date1 in March and date2 in February gives a February header; it returns null if either date
     * is null or both share a group.
     */
    fun monthSeparator(date1: Date?, date2: Date?): SleepListItem.GroupHeaderItem? {
        return if (date1 != null && date2 != null && EventDateFormatter.getMonthGroupForDate(
                date1
            ) != EventDateFormatter.getMonthGroupForDate(date2)
        ) {
            SleepListItem.GroupHeaderItem(EventDateFormatter.getMonthGroupForDate(date2))
        } else {
            null
        }
    }

    /**
     * One-shot messages delivered through eventChannel rather than held in state.
     */
    sealed class Event {
        data class ShowError(val message: String) : Event()
        data object AllSleepsConfirmed : Event()
    }

    /**
     * Graph window snapshot; startTime holds the window's start (deltaEnd), not weekStart.
     */
    data class AdapterState(
        val periodText: String = "",
        val previousEnabled: Boolean = false,
        val nextEnabled: Boolean = false,
        val startTime: Date = Date(),
        val sleepRecords: List<SleepRecord> = emptyList()
    )

    data class State(
        val unconfirmedSleepCount: Int = 0,
        val isMainDeviceForSleepTracking: Boolean = false,
        val isShowLayoutSleepDetectionOff: Boolean = false,
        val isSleepTrackingOptionVisible: Boolean = false,
        val isBatteryOptimisationBannerVisible: Boolean = false
    )

    fun getAdapterState(): StateFlow<AdapterState> {
        return adapterState.asStateFlow()
    }

    /**
     * Returns the channel itself, so each event is taken by only one receiver.
     */
    fun getEvents(): ReceiveChannel<Event> {
        return eventChannel
    }

    fun getPagingData(): Flow<PagingData<SleepListItem>> {
        return pagingFlow
    }

    fun getUiState(): StateFlow<State> {
        return uiState.asStateFlow()
    }

    /**
     * Loads the habit before the graph; repeated calls reload the habit but keep the current week
     * because of the weekStart guard.
     */
    fun init(): Job {
        return launch {
            initSleepHabit()
            initializeGraphWithBoundarySleepEvents()
        }
    }

    private suspend fun initSleepHabit() {
        sleepHabit = sleepRepository.findSleepHabit()
        val curDeviceId = DeviceInfo.getDeviceInfoFetcher(context).getDeviceId()
        // A habit without a device claims the current device in memory only; nothing is saved
        // here.
        if (sleepHabit?.deviceId == null) {
            sleepHabit?.deviceId = curDeviceId
        }
        if (sleepHabit?.deviceId == curDeviceId) {
            uiState.update { it.copy(isMainDeviceForSleepTracking = true) }
        }

        // Automatic detection permanently clears the detection-off message flag.
        if (sleepHabit?.isAutomaticSleepDetection == true) {
            preferences.edit {
                putBoolean(SHOW_SLEEP_DETECTION_OFF_MESSAGE, false)
            }
        }

        // Defaults to true, so the message shows until it is dismissed or automatic detection is
        // seen.
        if (preferences.getBoolean(
                SHOW_SLEEP_DETECTION_OFF_MESSAGE,
                true
            )
        ) {
            uiState.update { it.copy(isShowLayoutSleepDetectionOff = true) }
        } else if (preferences.getBoolean(SHOW_SLEEP_TRACKING_OPTION, true)) {
            val showOption = sleepHabit?.isAutomaticSleepDetection ?: false
            uiState.update { it.copy(isSleepTrackingOptionVisible = showOption) }
            preferences.edit {
                putBoolean(SHOW_SLEEP_TRACKING_OPTION, false)
            }
        }
    }

    /**
     * The guard keeps the week the user has navigated to when init runs again.
     */
    private suspend fun initializeGraphWithBoundarySleepEvents() {
        if (weekStart != null) {
            return
        }
        val lastRecord = sleepRepository.findLastSleepRecord()
        val date = lastRecord?.endTime ?: Date()
        val noon = DateTimeUtils.getNoonOfDate(date)
        // Rounds up to the first noon at or after date, e.g. an end time of 08:00 gives that day's
        // noon and 15:00 gives the next day's noon.
        weekStart = if (noon.time < date.time) DateTimeUtils.addDays(noon, 1) else noon
        updateSleepGraphPeriodControls()
    }

    private suspend fun updateSleepGraphPeriodControls() {
        val weekStart = weekStart ?: return
        val firstRecord = sleepRepository.findFirstSleepRecord()
        val lastRecord = sleepRepository.findLastSleepRecord()
        // Without any records the adapter state keeps its previous values.
        if (firstRecord == null) {
            return
        }
        // The window runs from 7 days before this point up to noon of weekStart plus 1 ms.
        val deltaStart = Date(DateTimeUtils.getNoonOfDate(weekStart).time + 1)
        // Next stays enabled when there is no last record, and becomes disabled once the window
        // end passes the last record's end.
        val nextEnabled = !(lastRecord != null && deltaStart.after(lastRecord.endTime))
        val deltaEnd = DateTimeUtils.addDays(deltaStart, -7)
        val periodText = DateTimeUtils.formatDateRange(deltaEnd, deltaStart)
        // Previous stays enabled while the window start is still more than 1 ms after the first
        // record's start.
        val previousEnabled = deltaEnd.time > firstRecord.startTime.time + 1
        val sleepRecords = sleepRepository.findSleepRecordsInPeriod(deltaEnd, deltaStart).toMutableList()
        // Records that began before the window are clipped to its start in the copied list, so the
        // graph never draws outside the period.
        for (i in sleepRecords.indices) {
            if (sleepRecords[i].startTime.before(deltaEnd)) {
                sleepRecords[i] = sleepRecords[i].copy(startTime = deltaEnd)
            }
        }
        adapterState.update {
            it.copy(
                periodText = periodText,
                previousEnabled = previousEnabled,
                nextEnabled = nextEnabled,
                startTime = deltaEnd,
                sleepRecords = sleepRecords.toList()
            )
        }
    }

    /**
     * On failure the message is singular or plural depending on how many confirmations failed. On
     * success it broadcasts a badge refresh and starts invalidateData as a separate job, so
     * AllSleepsConfirmed can arrive before that refresh finishes.
     */
    fun confirmAllSleeps(): Job {
        return launch {
            val entity = sleepRepository.confirmUnconfirmedSleeps()
            if (entity.hasError()) {
                val resId = if (entity.isSingleError()) {
                    R.string.CONFIRM_ONE_FAILED
                } else {
                    R.string.CONFIRM_MULTIPLE_FAILED
                }
                eventChannel.send(Event.ShowError(context.getString(resId)))
            } else {
                BroadcastManagers.getLocalBroadcastManager()
                    .sendBroadcast(context, Intent("com.garbenor.migraineapp.action.ACTION_UPDATE_BADGES_ON_LISTING"))
                invalidateData()
                eventChannel.send(Event.AllSleepsConfirmed)
            }
        }
    }

    /**
     * Reloads the paged list, the unconfirmed count, the graph for the current week and the
     * battery banner, in that order.
     */
    fun invalidateData(): Job {
        return launch {
            sleepRepository.invalidatePagingSource()
            uiState.update { it.copy(unconfirmedSleepCount = sleepRepository.countUnconfirmedSleeps()) }
            updateSleepGraphPeriodControls()
            uiState.update {
                it.copy(isBatteryOptimisationBannerVisible = DialogUtils.shouldShowBatteryWarning(context))
            }
        }
    }

    /**
     * Persists the dismissal, so initSleepHabit will not show the message again.
     */
    fun dismissSleepDetectionOffMessage() {
        preferences.edit {
            putBoolean(SHOW_SLEEP_DETECTION_OFF_MESSAGE, false)
        }
        uiState.update { it.copy(isShowLayoutSleepDetectionOff = false) }
    }

    /**
     * Shifts the window by 7 days without checking nextEnabled; it is a no-op while weekStart is
     * null.
     */
    fun onNextWeekClicked(): Job {
        return launch {
            weekStart = weekStart?.let { DateTimeUtils.addDays(it, 7) }
            updateSleepGraphPeriodControls()
        }
    }

    fun onPreviousWeekClicked(): Job {
        return launch {
            weekStart = weekStart?.let { DateTimeUtils.addDays(it, -7) }
            updateSleepGraphPeriodControls()
        }
    }

    /**
     * Switching on assigns this device's id and switching off assigns an empty string. If the save
     * is invalid or throws, the flag is set to the opposite of toggledOn so the switch returns to
     * its prior position.
     */
    fun toggleSleepTrackingDevice(toggledOn: Boolean): Job {
        return launch {
            if (sleepHabit == null) {
                return@launch
            }
            Analytics.sendEventToAnalytics(context, "sleep-event-toggle-main-tracking-device")
            if (toggledOn) {
                sleepHabit?.deviceId = DeviceInfo.getDeviceInfoFetcher(context).getDeviceId()
            } else {
                sleepHabit?.deviceId = ""
            }
            try {
                val result = sleepRepository.updateSleepHabit(this@SleepEventViewModel.sleepHabit!!)
                if (result.isValid()) {
                    SleepTrackingManager.startSleepTrackingIfNeeded(result.entity)
                    uiState.update { it.copy(isMainDeviceForSleepTracking = toggledOn) }
                } else {
                    uiState.update { it.copy(isMainDeviceForSleepTracking = !toggledOn) }
                    eventChannel.send(Event.ShowError(result.allErrorMessages))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                uiState.update { it.copy(isMainDeviceForSleepTracking = !toggledOn) }
                eventChannel.send(Event.ShowError(e.localizedMessage ?: e.toString()))
            }
        }
    }

    companion object {

        /**
         * Preference keys; a missing key reads as true, so each message or option starts out
         * shown.
         */
        private const val SHOW_SLEEP_DETECTION_OFF_MESSAGE = "SHOW_SLEEP_DETECTION_OFF_MESSAGE"
        private const val SHOW_SLEEP_TRACKING_OPTION = "SHOW_SLEEP_TRACKING_OPTION"

    }
}
